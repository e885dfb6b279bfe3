/*
 * Binds a list of video lessons in a RecyclerView with an optional header and footer, whose holder
 * types are chosen by the layout resource id. Each lesson row shows its title, its price (free
 * when it is "0"), its learner count and a cover image loaded with Glide. Tapping a row opens
 * VideoDetailListActivity_. The caller sets hasMore to choose whether the row at objects.size() -
 * 1 shows a loading or a no-more message. setObjects replaces the list and addObjects inserts a
 * batch into the list already held.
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

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.video.VideoDetailListActivity_;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;
import com.brasaro.user.videoplayerutil.LetvParamsUtils;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.FootMoreViewHolder;
import com.brasaro.user.viewholder.MainFooterLabelViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.brasaro.user.viewholder.MainHeaderViewHolder;
import com.brasaro.user.viewholder.SpecialHeaderViewHolder;
import com.brasaro.user.viewholder.VideoHeaderViewHolder;
import com.bumptech.glide.Glide;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

public class VideoDataListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {

    private ArrayList<JsonData> objects;
    private Activity activity;
    private int layout_header;
    private int layout_footer;
    /**
     * The value -1 means no header or footer: when the stored layout equals it, the matching
     * create method returns null.
     */
    public static int LAYOUT_HEADER_DEFAULT = -1;
    public static int LAYOUT_FOOTER_DEFAULT = -1;
    private int i = 0;
    /**
     * Passed to the special and video header holders. It stays null when the four-argument
     * constructor is used.
     */
    private String imagestr;
    private ACache mCache = ACache.get(BrasaroApplication.getInstance());
    /**
     * The footer holder most recently created, exposed through getFootViewHolder. It stays null
     * until a footer is created, and always when the footer layout is the default.
     */
    private BaViewHolder footViewHolder;
    private Boolean hasMore = false;

    public VideoDataListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
        this.objects = objects;
        this.activity = activity;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }

    public VideoDataListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer, String imagestr) {
        this.objects = objects;
        this.activity = activity;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
        this.imagestr = imagestr;
    }

    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(this.objects);
        notifyDataSetChanged();
    }

    /**
     * Inserts into the list already held, which can be the caller's list, and then re-registers it
     * with setItems. The notified start is shifted by one when a header exists: with a header,
     * position 10 and 5 new items give notifyItemRangeInserted(11, 5). Here objects.size() is the
     * size of the new batch, because the parameter shadows the field.
     */
    public void addObjects(ArrayList<JsonData> objects, int position) {
        this.objects.addAll(position, objects);
        setItems(this.objects);
        notifyItemRangeInserted(position + (getHeader() == null ? 0 : 1), objects.size());
    }

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        protected ImageView myvideo_img;
        protected TextView video_name, video_price, video_num, text_more;


        public GoodsViewHolder(View convertView) {
            super(convertView);

            myvideo_img = (ImageView) convertView.findViewById(R.id.myvideo_img);
            video_name = (TextView) convertView.findViewById(R.id.video_name);
            video_price = (TextView) convertView.findViewById(R.id.video_price);
            video_num = (TextView) convertView.findViewById(R.id.video_num);
            text_more = (TextView) convertView.findViewById(R.id.text_more);

        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {

        if (layout_header == LAYOUT_HEADER_DEFAULT) {
            return null;
        }
        View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_header, viewGroup, false);
        // Unknown header layouts fall back to MainHeaderViewHolder. Only the special and video
        // headers receive imagestr.
        switch(layout_header) {
            case R.layout.mainheaderview:
                return new MainHeaderViewHolder(headerView);
            case R.layout.specialheaderview:
                return new SpecialHeaderViewHolder(headerView, imagestr);
            case R.layout.videoheaderxiew:
                return new VideoHeaderViewHolder(headerView, imagestr);

            default:
                return new MainHeaderViewHolder(headerView);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_videolist_item, viewGroup, false);
        return new GoodsViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {

        if (layout_footer == LAYOUT_FOOTER_DEFAULT) {
            return null;
        }
        View footView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_footer, viewGroup, false);
        switch(layout_footer) {
            case R.layout.activity_more_list:
                footViewHolder =  new FootMoreViewHolder(footView);
                break;
            case R.layout.main_footer_list:
                footViewHolder = new MainFooterLabelViewHolder(footView);
                break;
            case R.layout.mainfooterview:
                footViewHolder = new MainFooterViewHolder(footView);
                break;
            default:
                 // The default case returns at once, but the result matches the other cases,
                 // because the holder is also stored in footViewHolder.
                 footViewHolder = new FootMoreViewHolder(footView);return footViewHolder;
        }
        return footViewHolder;
    }

    public BaViewHolder getFootViewHolder() {
        return footViewHolder;
    }




    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context footer = getFooter();
        // The footer holder must be a BaViewHolder for this cast to succeed.
        BaViewHolder footerViewHolder = (BaViewHolder) viewHolder;
        footerViewHolder.render(footer);


    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context header = getHeader();

        // The header holder must be a BaViewHolder for this cast to succeed.
        BaViewHolder headerViewHolder = (BaViewHolder) viewHolder;
        headerViewHolder.render(header);


    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final GoodsViewHolder holder = (GoodsViewHolder) viewHolder;

        final JsonData item = getItem(position);
        holder.video_name.setText(item.optString("title"));
        String price;
        // The check compares exact strings: "0" shows the free label, "30" shows "￥30", and "0.00"
        // shows "￥0.00".
        if (item.optString("price").equals("0")) {
            price = "免费";
        } else {
            price = "￥" + item.optString("price");
        }
        holder.video_price.setText(price);
        holder.video_num.setText(item.optString("max_learn") + "人");
        // The cover is resized to the screen width by Utils.getGoodsImgHeight() and
        // center-cropped. A thumbnail at 0.1 scale appears first, then the full image fades in.
        Glide.with(activity)
                .load(item.optString("cover_img"))
                .centerCrop()
                .override(LocalDisplay.SCREEN_WIDTH_PIXELS, Utils.getGoodsImgHeight())
                .thumbnail(0.1f)
                .crossFade()
                .into(holder.myvideo_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, VideoDetailListActivity_.class);
                i.putExtra("lesson_id", item.optString("lesson_id"));
                // The bundle of playback parameters is passed under the "data" extra, next to
                // "lesson_id".
                Bundle bundle = LetvParamsUtils.setVodParams("YOUR_LETV_USER_ID", "", "", "", "");
                i.putExtra("data", bundle);
                activity.startActivity(i);

            }
        });
       // Only the row whose position equals objects.size() - 1 shows the status text, loading when
       // hasMore is true and no-more otherwise. Every other row clears and hides it, because
       // recycled holders keep the text from their previous row.
       if(getHasMore()) {
           if (position == objects.size() - 1) {
               holder.text_more.setText("加载中……");
               holder.text_more.setVisibility(View.VISIBLE);
           } else {
               holder.text_more.setText("");
               holder.text_more.setVisibility(View.GONE);
           }
       }else{
           if (position == objects.size() - 1) {
               holder.text_more.setText("没有更多了");
               holder.text_more.setVisibility(View.VISIBLE);
           } else {
               holder.text_more.setText("");
               holder.text_more.setVisibility(View.GONE);
           }
       }
    }

    /**
     * hasMore starts as false. Passing null to setHasMore makes the unboxing in
     * onBindItemViewHolder throw NullPointerException.
     */
    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }
}
