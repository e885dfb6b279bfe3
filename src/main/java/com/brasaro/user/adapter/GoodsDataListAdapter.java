/*
 * Renders a goods list in a RecyclerView, with an optional header row and an optional footer row
 * around the goods rows. The adapter keeps a list of JsonData goods and passes it to the base
 * adapter through setItems. Each goods row is bound from JSON fields: image, name, region, price,
 * original price, sign-up count, label and attributes. Row taps open the goods detail screen. The
 * heart icon toggles a per-goods favourite flag kept in ACache under the goods id plus "fav"; if
 * no token is cached, the heart opens the login screen instead.
 */
package com.brasaro.user.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.FootMoreViewHolder;
import com.brasaro.user.viewholder.MainFooterLabelViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.brasaro.user.viewholder.MainHeaderViewHolder;
import com.brasaro.user.viewholder.SpecialHeaderViewHolder;
import com.bumptech.glide.Glide;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

public class GoodsDataListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {

    /**
     * Sentinel layout id: when layout_header equals -1, no header view holder is created.
     */
    public static int LAYOUT_HEADER_DEFAULT = -1;
    /**
     * Same sentinel for the footer: a layout_footer of -1 means no footer holder is built.
     */
    public static int LAYOUT_FOOTER_DEFAULT = -1;

    /**
     * Holds the footer holder most recently created by onCreateFooterViewHolder; it is null until
     * a footer with a real layout has been inflated.
     */
    private BaViewHolder footViewHolder;
    /**
     * The list is shared by reference, so addObjects inserts into the same list the caller passed
     * in.
     */
    private ArrayList<JsonData> objects;
    private Activity activity;
    private int layout_header;
    private int layout_footer;


    private int i = 0;

    private Boolean favorite = false;
    private  Boolean been = false;

    /**
     * Shared key-value cache. It is read for the login token and for the per-goods "fav" flags.
     */
    private ACache mCache = ACache.get(BrasaroApplication.getInstance());

    /**
     * Image argument passed only to SpecialHeaderViewHolder; the four-argument constructor leaves
     * it null.
     */
    private String imagestr;


    /**
     * Neither constructor calls setItems, so the base adapter's item list is set only by
     * setObjects or addObjects in this class.
     */
    public GoodsDataListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
        this.objects = objects;
        this.activity = activity;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }

    public GoodsDataListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer,String imagestr) {
        this.objects = objects;
        this.activity = activity;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
        this.imagestr = imagestr;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(this.objects);
        notifyDataSetChanged();
    }

    /**
     * positionStart must be between 0 and the current list size, or ArrayList.addAll throws
     * IndexOutOfBoundsException.
     */
    public void addObjects(ArrayList<JsonData> objects, int positionStart) {
        this.objects.addAll(positionStart, objects);
        setItems(this.objects);
        // Adapter positions count the header row, so the insert notice is shifted by one when a
        // header exists. For example, with a header, positionStart 10 and 5 new goods, rows 11 to
        // 15 are reported as inserted.
        notifyItemRangeInserted(positionStart + (getHeader() == null ? 0 : 1), objects.size());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // Returns no holder when the header sentinel is set. Otherwise the layout id chooses the
        // holder type, and any unknown layout falls back to MainHeaderViewHolder.
        if (layout_header == LAYOUT_HEADER_DEFAULT) {
            return null;
        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(layout_header, parent, false);
            switch (layout_header) {
                case R.layout.specialheaderview:
                    // Only the special header receives imagestr.
                    return new SpecialHeaderViewHolder(v,imagestr);
                case R.layout.mainheaderview:
                default:
                    return new MainHeaderViewHolder(v);
            }
        }
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        {
            // All goods rows share the single goods_data_list_item layout, whatever the viewType.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_data_list_item, parent, false);
            return new GoodsViewHolder(v);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer layout id chooses the holder type. The holder is kept in footViewHolder so
        // that getFootViewHolder can return it later; unknown layouts fall back to
        // FootMoreViewHolder.
        if (layout_footer == LAYOUT_FOOTER_DEFAULT) {
            return null;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(layout_footer, parent, false);
            switch (layout_footer) {
                case R.layout.main_footer_list:
                    footViewHolder = new MainFooterLabelViewHolder(v);
                    break;
                case R.layout.mainfooterview:
                    footViewHolder = new MainFooterViewHolder(v);
                    break;
                case R.layout.activity_more_list:
                default:
                    footViewHolder = new FootMoreViewHolder(v);
                    break;
            }
            return footViewHolder;
        }
    }

    public BaViewHolder getFootViewHolder() {
        return footViewHolder;
    }


    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context footer = getFooter();
        // Header and footer holders are all cast to BaViewHolder and rendered with the Context
        // that getHeader or getFooter returns.
        BaViewHolder baViewHolder = (BaViewHolder) holder;
        baViewHolder.render(footer);
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        Context header = getHeader();
        BaViewHolder baViewHolder = (BaViewHolder) holder;
        baViewHolder.render(header);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GoodsViewHolder viewHolder = (GoodsViewHolder) holder;
        final JsonData item = getItem(position);
        // Loads the goods image at full screen width and at the height from
        // Utils.getGoodsImgHeight. A placeholder shows until it arrives, and a 10% thumbnail is
        // shown first.
        Glide.with(activity)
                .load(item.optString("goods_img"))
                .centerCrop()
                .override(LocalDisplay.SCREEN_WIDTH_PIXELS, Utils.getGoodsImgHeight())
                .placeholder(R.drawable.goods_default_img)
                .thumbnail(0.1f)
                .crossFade()
                .into(viewHolder.goods_img);
        viewHolder.goods_name.setText(item.optString("name"));
        viewHolder.goods_city_zone.setText(" 地区：" + item.optString("city_name") + item.optString("zone_name"));
        // Both branches set visibility and text, because recycled holders may still hold the
        // previous row's state. An "orders" value of "0" hides the count completely.
        if (item.optString("orders").equals("0")) {
            viewHolder.buy_num.setVisibility(View.GONE);
            viewHolder.buy_num.setText("");
        } else {
            viewHolder.buy_num.setVisibility(View.VISIBLE);
            viewHolder.buy_num.setText("累计" + item.optString("orders") + "人报名");
        }
        // When btnover is "0" the label shows levelb; any other value shows btnvalue.
        if (item.optString("btnover").equals("0")) {
            viewHolder.lable_name.setText(item.optString("levelb"));
        } else {
            viewHolder.lable_name.setText(item.optString("btnvalue"));
        }
        String price = "";
        // Only the exact string "0.00" shows the free label. A value such as "12.50" is shown as
        // "￥12.50", and "0" would be shown as "￥0".
        if (item.optString("price").equals("0.00")) {
            price = "免费活动";
        } else {
            price = "￥" + item.optString("price");
        }

        viewHolder.goods_price.setText(price);
        String old_price = item.optString("orig_price");
        // An empty or literal "null" orig_price hides the old price. Any other value is shown
        // struck through, so "99" becomes a struck "￥99".
        if (old_price.equals("") || old_price.equals("null")) {
            viewHolder.goods_price_old.setText("");
            viewHolder.goods_price_old.setVisibility(View.GONE);
        } else {
            viewHolder.goods_price_old.setVisibility(View.VISIBLE);
            viewHolder.goods_price_old.setText("￥" + old_price);
            viewHolder.goods_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        String shuxing = "";
        // Joins every attribute as three spaces, the name, " +" and the value. For example,
        // [{name:"A",value:"2"},{name:"B",value:"1"}] gives "   A +2   B +1", and an empty array
        // gives "".
        ArrayList<JsonData> attr = item.optJson("attr").toArrayList();
        for (int i = 0; i < attr.size(); i++) {
            shuxing = shuxing + "   " + attr.get(i).optString("name") + " +" + attr.get(i).optString("value");
        }

        viewHolder.shuxing.setText(shuxing);

        // Listeners are attached again on every bind, so a recycled holder always acts on the item
        // it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, GoodsDetailActivity_.class);
                i.putExtra("good_id", item.optString("good_id"));
                activity.startActivity(i);

            }
        });

        // The heart icon shows the favourite state only when the cache holds "active" under
        // good_id + "fav". Any other value, or no entry, shows the not-favourite icon.
        viewHolder.favorite.setBackgroundResource("active".equals(mCache.getAsString(item.optString("good_id") + "fav")) ? R.drawable.fav : R.drawable.notfav);
        viewHolder.favorite.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {

                // Proceeds only if a non-empty token is cached. Otherwise the user is sent to
                // LoginActivity_ and the favourite state is left unchanged.
                if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {

                    // The icon and the cache entry are flipped right after this call, without
                    // waiting for any result from it.
                    FavoritesDataModel.getCollect(mCache.getAsString("token"), item.optString("good_id"), "1");

                    // Toggles the cached flag between "active" and "", and sets the icon to match,
                    // so the next bind shows the new state.
                    if ("active".equals(mCache.getAsString(item.optString("good_id") + "fav"))) {

                        viewHolder.favorite.setBackgroundResource(R.drawable.notfav);
                        mCache.put(item.optString("good_id") + "fav", "");
                    } else {
                        viewHolder.favorite.setBackgroundResource(R.drawable.fav);
                        mCache.put(item.optString("good_id") + "fav", "active");
                    }
                    favorite = !favorite;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, LoginActivity_.class);
                    activity.startActivity(intent);
                }
            }
        });


    }


    /**
     * Looks up the row's child views once, when the holder is created, so bind does not have to
     * search for them again.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder {

        protected ImageView goods_img;
        protected TextView goods_name;
        protected TextView goods_city_zone;
        protected TextView goods_price;
        protected TextView shuxing;
        protected TextView go;
        protected TextView favorite;
        protected ImageView icon_top;
        protected TextView goods_price_old;
        private TextView buy_num;
        private TextView lable_name;


        public GoodsViewHolder(View convertView) {
            super(convertView);
            goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
            goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            goods_city_zone = (TextView) convertView.findViewById(R.id.goods_city_zone);
            goods_price = (TextView) convertView.findViewById(R.id.goods_price);
            shuxing = (TextView) convertView.findViewById(R.id.shuxing);
            go = (TextView) convertView.findViewById(R.id.go);
            favorite = (TextView) convertView.findViewById(R.id.favorite);
            icon_top = (ImageView) convertView.findViewById(R.id.icon_top);
            goods_price_old = (TextView) convertView.findViewById(R.id.goods_price_old);
            buy_num = (TextView) convertView.findViewById(R.id.buy_num);
            lable_name = (TextView) convertView.findViewById(R.id.lable_name);
        }
    }

}
