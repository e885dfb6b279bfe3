/*
 * Shows third-level categories as a RecyclerView of images and names from a JsonData array,
 * handling taps itself rather than through a callback. A tap starts GoodsAndOrgsActivity_ with the
 * row position and the item's value field as the category. setObjects replaces the array and
 * redraws every row.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.good.GoodsAndOrgsActivity_;
import com.bumptech.glide.Glide;

import in.srain.cube.request.JsonData;

public class Cats3Adapter extends RecyclerView.Adapter<Cats3Adapter.ViewHolder> {

    private Activity activity;
    private JsonData objects;

    public Cats3Adapter(Activity activity, JsonData objects) {

        this.objects = objects;
        this.activity = activity;

    }

    public void setObjects(JsonData objects) {
        this.objects = objects;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.all_cats_3_item, viewGroup, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Items are fetched by index from the JSON array; each needs img, name and value fields
        // for the row and the tap.
        final JsonData item = objects.optJson(position);
        // Glide center-crops the img URL into the view and shows default_img until the load
        // completes.
        Glide.with(activity).load(item.optString("img")).centerCrop().placeholder(R.drawable.default_img).into(holder.all_cat_3_image);
        holder.all_cat_3_name.setText(item.optString("name"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras go in a Bundle: the bound position as an int under position and the
                // item's value string under cat.
                Intent intent = new Intent(activity, GoodsAndOrgsActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("cat", item.optString("value"));
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows when no array has been supplied, so a null objects is allowed.
        return objects == null ? 0 : objects.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView all_cat_3_image;
        protected TextView all_cat_3_name;

        public ViewHolder(View convertView) {

            super(convertView);
            all_cat_3_image = (ImageView) convertView.findViewById(R.id.all_cat_3_image);
            all_cat_3_name = (TextView) convertView.findViewById(R.id.all_cat_3_name);

        }

    }

}
