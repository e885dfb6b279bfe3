/*
 * Shows each string of a JsonData array as a text label in a RecyclerView, giving it a colour
 * chosen by position. A tap on a label passes that row's position to the OnItemClickLitener
 * supplied to the constructor.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.R;

import in.srain.cube.request.JsonData;

public class SpecialKeywordAdapter extends RecyclerView.Adapter<SpecialKeywordAdapter.ViewHolder> {
    private JsonData objects;
    private Activity activity;
    private int showType;
    private  OnItemClickLitener onItemClick;
    /**
     * The callback receives the adapter position of the tapped label, which is also its index in
     * the JsonData array.
     */
    public interface OnItemClickLitener {
        void  keywordsetOnItemClick(int position);
    }
    public SpecialKeywordAdapter(Activity activity, JsonData objects,OnItemClickLitener onItemClick) {
        this.objects = objects;
        this.activity = activity;
        this.onItemClick=onItemClick;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView lable_text;

        public ViewHolder(View convertView) {
            super(convertView);

            lable_text = (TextView) convertView.findViewById(R.id.lable_text);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_footer_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Colour is picked by position from the five colours, which start over at position 5.
        String[] mycolor = {"#89d034", "#ff899f", "#ff9900", "#00c2f2", "#5dd3b0"};
        // optString(position) reads the array element at that index as a string.
        String text = objects.optString(position);
        holder.lable_text.setText(text);
        // For example, position 7 gives 7 % 5 = 2, so the label uses the third colour.
        holder.lable_text.setTextColor(Color.parseColor(mycolor[position % mycolor.length]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the final value captured at bind time, so a row moved without
                // being rebound reports its old index.
                onItemClick.keywordsetOnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so the list stays empty rather than throwing.
        return objects == null ? 0 : objects.length();
    }
}
