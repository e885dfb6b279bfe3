/*
 * Shows each string of a JSON array as a label row in a RecyclerView, tinted from a fixed
 * six-colour palette by its position. Tapping a row starts GoodsAndOrgsActivity_ with that label's
 * text in the "q" extra. The same array, handed in at construction, is read by index both when a
 * row is bound and when it is clicked.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.good.GoodsAndOrgsActivity_;

import in.srain.cube.request.JsonData;

public class LableFooterAdapter extends RecyclerView.Adapter<LableFooterAdapter.ViewHolder> {
    private Activity activity;
    /**
     * JSON array read by index; the string form of each entry is the label text and the search
     * value sent on a tap.
     */
    private JsonData objects;
    private int showType;

    public LableFooterAdapter(Activity activity, JsonData objects) {
        this(activity,objects,0);
    }

    public LableFooterAdapter(Activity activity, JsonData objects,int showType) {
        this.objects = objects;
        this.activity = activity;
        this.showType  = showType;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_footer_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,  final int position) {
        //get objects by position
        String[] mycolor = {"#89d034", "#ff899f", "#ff9900","#00c2f2","#5dd3b0","#cc66db" };
        holder.lable_text.setText(objects.optString(position));
        // The color is picked by position from a six-entry palette, which starts over at the
        // seventh label; label 2 gets "#ff9900".
        holder.lable_text.setTextColor(Color.parseColor(mycolor[position % mycolor.length]));
        // The listener is replaced on every bind and captures the bound position, so a click sends
        // the text of the label currently shown in that row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, GoodsAndOrgsActivity_.class);
                Bundle      bundle = new Bundle();
                bundle.putString("q",objects.optString(position));
                i.putExtras(bundle);
                activity.startActivity(i);
           }
        });
    }

    @Override
    public int getItemCount() {
        // A null array reports zero rows, so the binding code, which reads the array without a
        // null check, is not reached for it.
        return objects == null ? 0 : objects.length();
    }


    /**
     * Keeps the single TextView of main_footer_list_item so rebinding a recycled row skips the
     * view lookup.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView lable_text;

        public ViewHolder(View convertView) {

            super(convertView);
            lable_text = (TextView) convertView.findViewById(R.id.lable_text);
        }
    }
}
