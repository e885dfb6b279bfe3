/*
 * Lists the user's card-bag orders in a RecyclerView built on HeaderRecyclerViewAdapter, with an
 * optional header and footer picked by layout resource id. Each row shows a goods name, a purchase
 * time and how many codes the order holds, all read from one JsonData item. Tapping a row opens
 * MyCardbagDetailsActivity_ and passes the order fields and the codes array as JSON text. The
 * caller supplies data through setObjects, which hands the list to the base adapter and redraws.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.myinfo.MyCardbagDetailsActivity_;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.brasaro.user.viewholder.MessageHeaderViewHolder;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

public class CardbagAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {

    /**
     * Sentinel value compared against layout_header; when they are equal no header view is
     * inflated and the header holder is null.
     */
    public static int LAYOUT_HEADER_DEFAULT = -1;
    public static int LAYOUT_FOOTER_DEFAULT = -1;

    private int showType;
    private Activity activity;
    private double DownX = 0.00;

    private ArrayList<JsonData> objects;

    private int layout_header;
    private int layout_footer;

    /**
     * Stores the list but does not call setItems; the base adapter receives its items through
     * setObjects.
     */
    public CardbagAdapter(Activity activity, ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer) {

        this.objects = objects;
        this.activity = activity;
        this.showType = showType;

        this.layout_header = layout_header;
        this.layout_footer = layout_footer;

    }

    /**
     * Delegates to the full constructor with showType 0.
     */
    public CardbagAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
        this(activity, objects, 0, layout_header, layout_footer);
    }

    /**
     * Keeps the field and passes the same list to setItems, then notifyDataSetChanged rebinds
     * every visible row.
     */
    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(objects);
        this.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // With the sentinel no view is inflated and null is returned.
        if (layout_header == LAYOUT_HEADER_DEFAULT) {

        } else {

            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_header, viewGroup, false);
            // Both cases build a MessageHeaderViewHolder, so any non-sentinel header layout gets
            // that holder type.
            switch (layout_header) {
                case R.layout.messageheaderview:
                    holder = new MessageHeaderViewHolder(headerView);
                    break;
                default:
                    holder = new MessageHeaderViewHolder(headerView);
                    break;
            }

        }

        return holder;

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {

        // Every item row uses the same card-bag layout, whatever the viewType.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_cardbag_item, viewGroup, false);
        return new MessageViewHolder(v);

    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Footer creation mirrors the header: the sentinel yields null, otherwise the inflated
        // layout_footer view is wrapped in a MainFooterViewHolder on every branch.
        if (layout_footer == LAYOUT_FOOTER_DEFAULT) {

        } else {

            View footView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_footer, viewGroup, false);
            switch (layout_header) {
                case R.layout.messageheaderview:
                    holder = new MainFooterViewHolder(footView);
                    break;
                default:
                    holder = new MainFooterViewHolder(footView);
                    break;
            }

        }

        return holder;

    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Renders the Context the base class stores as the header; the cast throws
        // ClassCastException if the created holder is not a BaViewHolder.
        Context header = this.getHeader();
        BaViewHolder headerViewHolder = (BaViewHolder)viewHolder;
        headerViewHolder.render(header);

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final MessageViewHolder holder = (MessageViewHolder) viewHolder;
        final JsonData item = getItem(position);

        holder.orders_name.setText(item.optString("goods_name"));
        // The raw created_at string is shown after a fixed purchase-time label, with no date
        // formatting.
        holder.created_time.setText("购买时间：" + item.optString("created_at"));
        // Shows the number of entries in the codes array, for example three codes display as 3;
        // concatenating with an empty string turns the int into text.
        holder.count.setText(item.optJson("codes").length() + "");

        // The listener captures this item, so the extras reflect the data at bind time; each
        // rebind replaces the listener.
        holder.me_cardbag_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("order_id", item.optString("order_id"));
                intent.putExtra("goods_name", item.optString("goods_name"));
                intent.putExtra("created_time", item.optString("created_at"));
                // The codes array travels as its JSON text, so the details screen has to parse it
                // back.
                intent.putExtra("codes", item.optJson("codes").toString());
                intent.setClass(activity, MyCardbagDetailsActivity_.class);
                activity.startActivity(intent);
            }
        });

    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Same as the header: renders the footer Context and requires a BaViewHolder.
        Context footer = this.getFooter();
        BaViewHolder footerViewHolder = (BaViewHolder)viewHolder;
        footerViewHolder.render(footer);
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout me_cardbag_order;
        protected ImageView orders_img;
        protected ImageView arrow;
        protected TextView orders_name;
        protected TextView created_time;
        protected TextView count;

        /**
         * Looks up the row views once per holder; created_time is bound to the view with id
         * orders_price, and the two image views are found but not set in onBindItemViewHolder.
         */
        public MessageViewHolder(View convertView) {

            super(convertView);
            me_cardbag_order = (RelativeLayout) convertView.findViewById(R.id.me_cardbag_order);
            orders_img = (ImageView) convertView.findViewById(R.id.orders_img);
            arrow = (ImageView) convertView.findViewById(R.id.orders_arrow);
            orders_name = (TextView) convertView.findViewById(R.id.orders_name);
            created_time = (TextView) convertView.findViewById(R.id.orders_price);
            count = (TextView) convertView.findViewById(R.id.count);

        }

    }

}
