/*
 * Shows saved search words from a JSONArray as RecyclerView rows, with an optional header and
 * footer. Tapping a row starts GoodsAndOrgsActivity_ and passes the word as the "q" extra. The
 * class is abstract and declares Filterable, so a subclass must provide getFilter. setObjects
 * swaps the array and redraws the whole list.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.good.GoodsAndOrgsActivity_;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.GoodsSearchFooterViewHolder;
import com.brasaro.user.viewholder.MainHeaderViewHolder;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;

abstract public class GoodsSearchHistoryDataListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, String, Context> implements Filterable {

    /**
     * Sentinel layout id -1 means that no header holder is built; the footer uses the same rule.
     */
    public static int LAYOUT_HEADER_DEFAULT = -1;
    public static int LAYOUT_FOOTER_DEFAULT = -1;

    private JSONArray objects;
    private Activity activity;
    private int showType;
    private int layout_header;
    private int layout_footer;

    public GoodsSearchHistoryDataListAdapter(Activity activity, JSONArray objects, int layout_header, int layout_footer) {
        this(activity, objects, 0, layout_header, layout_footer);
    }

    public GoodsSearchHistoryDataListAdapter(Activity activity, JSONArray objects, int showType, int layout_header, int layout_footer) {
        this.objects = objects;
        this.activity = activity;
        this.showType = showType;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }

    public void setObjects(JSONArray objects) {
        this.objects = objects;
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Any real header layout gets a MainHeaderViewHolder, whatever its id.
        if (layout_header == LAYOUT_HEADER_DEFAULT) {
            return null;
        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(layout_header, parent, false);
            switch (layout_header) {
                case R.layout.mainheaderview:
                default:
                    return new MainHeaderViewHolder(v);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_search_history_list_item, parent, false);
            return new GoodsSearchItemsViewHolder(v);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // Any real footer layout gets a GoodsSearchFooterViewHolder, whatever its id.
        if (layout_footer == LAYOUT_FOOTER_DEFAULT) {
            return null;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(layout_footer, parent, false);
            return new GoodsSearchFooterViewHolder(v);
        }
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        Context header = getHeader();
        BaViewHolder baViewHolder = (BaViewHolder) holder;
        baViewHolder.render(header);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        GoodsSearchItemsViewHolder viewHolder = (GoodsSearchItemsViewHolder) holder;
        String words = "";
        try {
            // Each array entry is turned into text with toString. If reading it throws
            // JSONException, the row shows an empty string.
            words = objects.get(position).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewHolder.goods_search_history_words_tv.setText(words);


        // The word is read again from the array at click time, so the search uses whatever array
        // is current at that index when the row is tapped, even if setObjects has replaced it
        // since binding.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, GoodsAndOrgsActivity_.class);
                Bundle bundle = new Bundle();
                String words = "";
                try {
                    words = objects.get(position).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString("q", words);
                i.putExtras(bundle);
                activity.startActivity(i);
            }
        });

    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context footer = getFooter();
        BaViewHolder baViewHolder = (BaViewHolder) holder;
        baViewHolder.render(footer);
    }


    /**
     * Counts the JSONArray entries, and returns 0 while no array has been set.
     */
    @Override
    public int getItemCount() {
        return objects == null ? 0 : objects.length();
    }

    public static class GoodsSearchItemsViewHolder extends RecyclerView.ViewHolder {
        protected TextView goods_search_history_words_tv;

        public GoodsSearchItemsViewHolder(View convertView) {
            super(convertView);
            goods_search_history_words_tv = (TextView) convertView.findViewById(R.id.goods_search_history_words_tv);
        }
    }
}
