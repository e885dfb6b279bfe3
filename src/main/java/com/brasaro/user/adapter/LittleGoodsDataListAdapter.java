/*
 * Lists goods in a RecyclerView that can carry one header row and one footer row around the item
 * rows, built on HeaderRecyclerViewAdapter. The list is kept in objects and also passed to
 * setItems, and onBindItemViewHolder reads rows back through getItem. Header and footer layouts
 * are resource IDs chosen at construction, where -1 means that row gets a null holder. Bound
 * header and footer holders are cast to BaViewHolder and rendered from the Context returned by
 * getHeader or getFooter. Each item shows an image, name, price and tag, and a tap opens
 * GoodsDetailActivity_ with the item's good_id.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.brasaro.user.viewholder.MainHeaderViewHolder;
import com.bumptech.glide.Glide;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;

import java.util.ArrayList;

public class LittleGoodsDataListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {
    private Activity activity;
    private ArrayList<JsonData> objects;



    private int           showType;
    private int           layout_header;
    private int           layout_footer;
    /**
     * Marker meaning "no header layout": when layout_header equals it, onCreateHeaderViewHolder
     * returns null instead of inflating.
     */
    public static    int  LAYOUT_HEADER_DEFAULT        = -1;
    public static    int  LAYOUT_FOOTER_DEFAULT       = -1;

    public LittleGoodsDataListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
      this(activity, objects, 0, layout_header, layout_footer);
    }


    public LittleGoodsDataListAdapter(Activity activity, ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer) {
        this.objects       = objects;
        // setItems hands the list to the base adapter, whose getItem supplies each row during
        // onBindItemViewHolder.
        setItems(objects);
        this.activity      = activity;
        this.showType      = showType;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }

    /**
     * Replaces the list in both this field and the base adapter, then redraws every row.
     */
    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(objects);
        notifyDataSetChanged();
    }

    public void addObjects(ArrayList<JsonData> objects, int position) {
        this.objects.addAll(position, objects);
        // Adapter positions count the header row, so the notified range is shifted by one when
        // getHeader is non-null; inserting 3 goods at list index 5 under a header notifies
        // positions 6 to 8.
        notifyItemRangeInserted(position + (getHeader() == null ? 0 : 1), objects.size());
    }


    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        MainHeaderViewHolder mvh = null;
        if (layout_header == LAYOUT_HEADER_DEFAULT) {
            //header is null
        } else {
            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_header, viewGroup, false);
            // Both branches build a MainHeaderViewHolder, so any inflated header layout is wrapped
            // the same way.
            switch (layout_header) {
                case R.layout.mainheaderview:
                    mvh = new MainHeaderViewHolder(headerView);
                    break;
                default:
                    mvh = new MainHeaderViewHolder(headerView);
                    break;
            }
        }
        return mvh;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.little_goods_list_item, viewGroup, false);
        return new GoodsViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
        MainFooterViewHolder mvh = null;
        if (layout_footer == LAYOUT_FOOTER_DEFAULT) {
            //footer is null
        } else {
            View footView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_footer, viewGroup, false);
            switch (layout_header) {
                case R.layout.mainheaderview:
                    mvh = new MainFooterViewHolder(footView);
                    break;
                default:
                    mvh = new MainFooterViewHolder(footView);
                    break;
            }
        }
        return mvh;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast requires the header holder to be a BaViewHolder; its render call receives the
        // header Context.
        Context header = getHeader();
        BaViewHolder headerViewHolder = (BaViewHolder) viewHolder;
        headerViewHolder.render(header);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final GoodsViewHolder holder = (GoodsViewHolder) viewHolder;

        final JsonData item = getItem(position);
        Glide.with(activity)
                .load(item.optString("goods_img"))
                .override(LocalDisplay.SCREEN_WIDTH_PIXELS * 3 / 10,LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10)
                .placeholder(R.drawable.goods_default_img)
                .into(holder.goods_img);
        holder.goods_name.setText(item.optString("name"));
        // The price text is shown as received, with only the currency sign added in front.
        holder.goods_price.setText("￥" + item.optString("price"));
        holder.tags.setText(item.optString("tag"));
        // The item is captured as final at bind time, so the detail screen receives the good_id of
        // the row that was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, GoodsDetailActivity_.class);
                Bundle      bundle = new Bundle();
                bundle.putString("good_id",item.optString("good_id"));
                i.putExtras(bundle);
                activity.startActivity(i);
           }
        });
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // As with the header, the footer holder must be a BaViewHolder and is rendered from
        // getFooter.
        Context footer = getFooter();
        BaViewHolder footerViewHolder = (BaViewHolder) viewHolder;
        footerViewHolder.render(footer);
    }


    /**
     * Caches the four views of little_goods_list_item, looked up once when a row is inflated.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        protected ImageView goods_img; //首图
        protected TextView goods_name;//名称
        protected TextView tags;//标签
        protected TextView goods_price;//价格

        public GoodsViewHolder(View convertView) {
            super(convertView);
            goods_img = (ImageView) convertView.findViewById(R.id.little_goods_img);
            goods_name = (TextView) convertView.findViewById(R.id.little_goods_name);
            tags = (TextView) convertView.findViewById(R.id.little_goods_tag);
            goods_price = (TextView) convertView.findViewById(R.id.little_goods_price);
        }
    }


}
