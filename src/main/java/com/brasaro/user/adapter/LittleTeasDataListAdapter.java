/*
 * Feeds a RecyclerView that has a header and footer with teacher rows built from a list of
 * JsonData. The list is kept in objects and also handed to the base class through setItems, which
 * counts it together with the header and footer. setObjects swaps the whole list and refreshes
 * every row, while addObjects inserts into the list already held and notifies only the new rows.
 * Header and footer holders are built only when a layout other than -1 is given, and they render
 * the Context set as header or footer. Each item row shows photo, name, stars and zone, and a tap
 * opens the teacher detail screen.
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
import com.brasaro.user.activity.TeaDetailActivity_;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.brasaro.user.viewholder.MainHeaderViewHolder;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;

import java.util.ArrayList;

public class LittleTeasDataListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context>{
    /**
     * -1 means no header layout, so onCreateHeaderViewHolder then returns null.
     */
    public static int LAYOUT_HEADER_DEFAULT = -1;
    /**
     * -1 means no footer layout, so onCreateFooterViewHolder then returns null.
     */
    public static int LAYOUT_FOOTER_DEFAULT = -1;
    private ArrayList<JsonData> objects;
    private Activity activity;
    private int showType;
    private int layout_header;
    private int layout_footer;

    public LittleTeasDataListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
        // Uses showType 0.
        this(activity, objects, 0, layout_header, layout_footer);
    }

    public LittleTeasDataListAdapter(Activity activity, ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer) {
        this.objects = objects;
        setItems(objects);
        this.activity = activity;
        this.showType = showType;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }

    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(objects);
        notifyDataSetChanged();
    }
    /**
     * Inserts into the list currently held, so that list must be non-null and position must lie
     * within 0..size. The added rows are notified after the header row.
     */
    public void addObjects(ArrayList<JsonData> objects,int position) {
        this.objects.addAll(position,objects);
        // Positions shift by one when a header is set. For example, with a header, position 0 and
        // three new objects, rows 1 to 3 are notified.
        notifyItemRangeInserted(position + (getHeader() == null ? 0 : 1), objects.size());
    }

    // onCreateHeaderViewHolder：在需要的时候创建
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any layout other than -1 is inflated and wrapped in a MainHeaderViewHolder, since both
        // switch branches build the same holder type.
        if (layout_header == LAYOUT_HEADER_DEFAULT) {
            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout_header, parent, false);
            //根据layout_header
            switch (layout_header) {
                case R.layout.mainheaderview:
                    viewHolder = new MainHeaderViewHolder(view);
                    break;
                default:
                    viewHolder = new MainHeaderViewHolder(view);
                    break;
            }
        }
        return viewHolder;
    }

    // onCreateItemViewHolder：创建任务列表项
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.little_teas_list_item, parent, false);
        return new GoodsViewHolder(v);
    }

    // onCreateFooterViewHolder：在需要的时候创建
    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (layout_footer == LAYOUT_FOOTER_DEFAULT) {
            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout_footer, parent, false);
            //根据layout_header
            switch (layout_header) {
                case R.layout.mainheaderview:
                    viewHolder = new MainFooterViewHolder(view, View.VISIBLE);
                    break;
                default:
                    viewHolder = new MainFooterViewHolder(view, View.VISIBLE);
                    break;
            }
            return viewHolder;
        }
    }

    // onBindHeaderViewHolder：onBind 数据
    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context header = this.getHeader();
        // The cast needs the holder to be a BaViewHolder. render receives the Context stored as
        // the header.
        BaViewHolder headerViewHolder = (BaViewHolder)holder;
        headerViewHolder.render(header);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
        final JsonData item = objects.get(position);
        // Loads the face URL resized to 30% by 20% of the screen width, for example 324 by 216
        // pixels on a screen 1080 pixels wide. The default image shows while loading or on error.
        Picasso.with(activity).load(item.optString("face")).placeholder(R.drawable.goods_default_img)
                .error(R.drawable.goods_default_img)
                .resize(LocalDisplay.SCREEN_WIDTH_PIXELS * 3 / 10, LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10)
                .into(holder.img);
        holder.name.setText(item.optString("teacher_name"));
        holder.star.setText(item.optString("stars"));
        holder.area.setText(item.optString("zone_name"));
        // Each bind sets a new listener that captures this row's item, so a recycled holder opens
        // the teacher it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(activity, TeaDetailActivity_.class);
                Bundle mBundle = new Bundle();
                // The teacher's bamaso_id goes in the tea_id extra.
                mBundle.putString("tea_id", item.optString("bamaso_id"));
                i.putExtras(mBundle);
                activity.startActivity(i);
            }
        });
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context footer = this.getFooter();
        // The cast needs the footer holder to be a BaViewHolder. render receives the Context
        // stored as the footer.
        BaViewHolder footerViewHolder = (BaViewHolder)holder;
        footerViewHolder.render(footer);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; else the header and footer rows count with the items.
        return objects == null ? 0 : super.getItemCount();
    }

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        protected ImageView img;
        protected TextView name;
        protected TextView star;
        protected TextView area;
        public GoodsViewHolder(View convertView) {
            super(convertView);
            img= (ImageView) convertView.findViewById(R.id.little_teas_img);
            name = (TextView) convertView.findViewById(R.id.little_teas_name);
            star = (TextView) convertView.findViewById(R.id.little_teas_star);
            area = (TextView) convertView.findViewById(R.id.little_teas_area);
        }
    }
}
