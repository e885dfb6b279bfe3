/*
 * Shows second-level categories as a RecyclerView of circular images and names taken from a
 * JsonData array. Glide loads each item's img URL with a placeholder, and a tap reports the row
 * position to the OnItemClickLitener given at construction, leaving the action to the caller.
 * setObjects swaps in a new array and redraws all rows.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.request.JsonData;

public class Cats2Adapter extends RecyclerView.Adapter<Cats2Adapter.ViewHolder> {

    private Activity activity;
    private JsonData objects;
    private OnItemClickLitener onItemClick;


    public Cats2Adapter(Activity activity, JsonData objects, OnItemClickLitener onItemClick) {

        this.objects = objects;
        this.activity = activity;
        this.onItemClick = onItemClick;

    }

    public void setObjects(JsonData objects) {
        this.objects = objects;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.all_cats_2_item, viewGroup, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // objects is read by index as a JSON array; getItemCount keeps position within its length.
        final JsonData item = objects.optJson(position);
        // Glide center-crops the image and shows hui_head until the load finishes.
        Glide.with(activity).load(item.optString("img")).centerCrop().placeholder(R.drawable.hui_head).into(holder.all_cat_2_image);
        holder.all_cat_2_name.setText(item.optString("name"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is called without a null check, so the constructor needs a non-null
                // listener; position is the value captured when this row was bound.
                onItemClick.setOnItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list instead of throwing.
        return objects == null ? 0 : objects.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView all_cat_2_image;
        protected TextView all_cat_2_name;

        public ViewHolder(View convertView) {

            super(convertView);
            all_cat_2_image = (CircleImageView) convertView.findViewById(R.id.all_cat_2_image);
            all_cat_2_name = (TextView) convertView.findViewById(R.id.all_cat_2_name);

        }

    }

    /**
     * Callback for row taps; it receives the tapped index into objects.
     */
    public interface OnItemClickLitener {

        void setOnItemClick(int position);

    }

}
