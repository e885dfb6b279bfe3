/*
 * Shows a JSON array of keyword strings as rows. Tapping a row opens GoodsAndOrgsActivity_ with
 * that keyword in the "q" extra.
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

import in.srain.cube.request.JsonData;

public class SearchKeywordsAdapter extends RecyclerView.Adapter<SearchKeywordsAdapter.ViewHolder> {
    private JsonData objects;
    private Activity activity;
    private int showType;

    public SearchKeywordsAdapter(Activity activity, JsonData objects) {
        // Delegates to the three-argument constructor with showType 0.
        this(activity,objects,0);
    }

    public SearchKeywordsAdapter(Activity activity, JsonData objects,int showType) {
        this.objects = objects;
        this.activity = activity;
        this.showType=showType;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_keyword_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A final copy of the position is captured by the click listener, so a tap opens the
        // keyword bound at that position.
        final int pos = position;
        holder.lable_text.setText(objects.optString(pos));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    Intent i = new Intent(activity, GoodsAndOrgsActivity_.class);
                    Bundle bundle = new Bundle();
                    // The keyword is read from objects again when the row is tapped, under the key
                    // "q" in the extras bundle.
                    bundle.putString("q", objects.optString(pos));
                    i.putExtras(bundle);
                    activity.startActivity(i);



            }
        });
    }


   static public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView lable_text;

        public ViewHolder(View convertView) {
            super(convertView);
            lable_text = (TextView) convertView.findViewById(R.id.lable_text);
        }
    }


    @Override
    public int getItemCount() {
        // Gives one row per array entry; null data gives an empty list.
        return objects==null?0:objects.length();
    }

}
