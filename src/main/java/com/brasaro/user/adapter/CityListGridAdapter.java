/*
 * Fills an AdapterView with city buttons through ArrayAdapter, inflating the resource passed to
 * the constructor for each position. Each button shows the city's name, and a tap forwards the
 * city's id and name to the ButtonClick callback given at construction.
 */
package com.brasaro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.brasaro.user.R;

import in.srain.cube.request.JsonData;

import java.util.List;

public class CityListGridAdapter extends ArrayAdapter<JsonData> {

    private int mResourceId;
    private List<JsonData> objects;
    private ButtonClick buttonClick = null;

    public CityListGridAdapter(Context context, int resource, List<JsonData> objects, ButtonClick buttonClick) {

        super(context, resource, objects);
        mResourceId = resource;
        this.objects = objects;
        this.buttonClick = buttonClick;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JsonData item = getItem(position);
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceId, null);

        // The layout passed as resource must contain a Button with id city_name, otherwise setText
        // throws NullPointerException.
        Button nameButton = (Button) view.findViewById(R.id.city_name);

        nameButton.setText(item.optString("name"));

        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback turns taps into no-ops.
                if (buttonClick != null) {
                    buttonClick.onClick(item.optString("id"), item.optString("name"));
                }
            }
        });

        return view;

    }

    @Override
    public int getCount() {
        // Counts the list stored in this class, returning 0 when it is null.
        return objects == null ? 0 : objects.size();
    }

    public interface ButtonClick {
        void onClick(String id, String name);
    }

}
