/*
 * Fills a list with teacher cards from JsonData items, each showing a round face image, a name, a
 * region and a star value. A tap on a card's "teas" layout passes the item's bamaso_id to the
 * TeaFormsClick callback, which is supplied by the caller. The count comes from the adapter's own
 * list reference and is 0 when that list is null.
 */
package com.brasaro.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.request.JsonData;

import java.util.List;

public class HotTeasFormsListAdapter extends ArrayAdapter<JsonData> {
    private int mResourceId;
    private List<JsonData> objects;
    private TeaFormsClick click;

    public HotTeasFormsListAdapter(Context context, int resource, List<JsonData> objects, TeaFormsClick click) {
        super(context, resource, objects);
        mResourceId = resource;
        this.objects = objects;
        this.click = click;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final JsonData item = getItem(position);

        // Each call inflates a new row with no parent, so rows are never recycled here.
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceId, null);
        CircleImageView goods_img = (CircleImageView) view.findViewById(R.id.little_teas_img);
        TextView goods_name = (TextView) view.findViewById(R.id.little_teas_name);
        TextView goods_area = (TextView) view.findViewById(R.id.little_teas_area);
        TextView goods_star = (TextView) view.findViewById(R.id.little_teas_star);
        goods_name.setText(item.optString("name"));
        RelativeLayout teas = (RelativeLayout) view.findViewById(R.id.teas);
        Glide.with(getContext())
                .load(item.optString("face"))
                .into(goods_img);
        goods_area.setText("地区：" + item.optString("zone_name"));
        // Replaces the "name" text set above, so each card shows teacher_name.
        goods_name.setText(item.optString("teacher_name"));
        goods_star.setText(item.optString("stars"));

        teas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.teaFormOnClick(item.optString("bamaso_id"));
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    /**
     * Callers implement this interface to receive the bamaso_id of the tapped card.
     */
    public interface TeaFormsClick {
        void teaFormOnClick(String bamaso_id);
    }
}
