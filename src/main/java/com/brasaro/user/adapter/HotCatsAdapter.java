/*
 * Shows a row of hot categories from a JsonData array, each with a circular image and a name. A
 * tap goes to one of two screens, depending on the item's "type": "0" opens SpecialActivity_ with
 * obj_id as "id", and any other value opens GoodsAndOrgsActivity_ with obj_id as "cat".
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.good.GoodsAndOrgsActivity_;
import com.brasaro.user.activity.special.SpecialActivity_;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.request.JsonData;

public class HotCatsAdapter extends RecyclerView.Adapter<HotCatsAdapter.ViewHolder> {

    private JsonData objects;
    private Activity activity;
    private int showType;

    public HotCatsAdapter(Activity activity, JsonData objects) {
        this(activity, objects, 0);
    }

    public HotCatsAdapter(Activity activity, JsonData objects, int showType) {
        this.objects = objects;
        this.activity = activity;
        this.showType = showType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_cats_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads the entry at the adapter position straight from the JSON array; there is no header
        // offset, because this adapter has no header.
        final JsonData item = objects.optJson(position);
        Glide.with(activity)
                .load(item.optString("img"))
                .into(holder.hot_cat_image);
        holder.hot_cat_name.setText(item.optString("name"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The type is compared as the string "0"; a missing type is treated like any other
                // value and opens the goods list screen.
                if (item.optString("type").equals("0")) {
                    i.setClass(activity, SpecialActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.optString("obj_id"));
                    i.putExtras(bundle);
                } else {
                    i.setClass(activity, GoodsAndOrgsActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cat", item.optString("obj_id"));
                    i.putExtras(bundle);
                }

                activity.startActivity(i);
            }
        });

    }


    @Override
    public int getItemCount() {
        // Returns 0 while the array is null, so the RecyclerView shows nothing.
        return objects == null ? 0 : objects.length();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        protected CircleImageView hot_cat_image;
        protected TextView hot_cat_name;

        public ViewHolder(View convertView) {
            super(convertView);
            hot_cat_image = (CircleImageView) convertView.findViewById(R.id.hot_cat_image);
            hot_cat_name = (TextView) convertView.findViewById(R.id.hot_cat_name);
        }
    }
}
