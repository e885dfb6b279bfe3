/*
 * Shows a list of video lessons as cards in a RecyclerView, with an optional header and footer
 * chosen by layout resource id. The list is held twice: in the objects field, which is used to
 * find the last row, and in the base adapter through setItems, which supplies getItem. setObjects
 * and addObjects keep both copies in step. Each card loads its cover with Glide and opens the
 * lesson detail screen when tapped. The last row shows a loading note or an end-of-list note,
 * depending on hasMore, which the caller sets.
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

public class MyVideoListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context,JsonData, Context> {
    private ArrayList<JsonData> objects;
    private Activity activity;
    private int layout_header;
    private int layout_footer;
    private int i = 0;
    /**
     * Read and unboxed on every item bind, so it must not be set to null. It starts false, so the
     * last row shows the end-of-list note until the caller says more is coming.
     */
    private Boolean hasMore = false;//是否有更多
    private ACache mCache = ACache.get(BrasaroApplication.getInstance());
    /**
     * Holds the footer holder most recently built by onCreateFooterViewHolder. It is null until
     * the footer is first created, and stays null when layout_footer is the default.
     */
    private BaViewHolder footViewHolder;
    /**
     * Passed to the special and video header holders. Only the five-argument constructor sets it;
     * with the other constructor it stays null.
     */
    private String imagestr;

    /**
     * Value of layout_header that means no header layout; the header factory then inflates nothing
     * and returns null.
     */
    public static int LAYOUT_HEADER_DEFAULT = -1;
    public static int LAYOUT_FOOTER_DEFAULT = -1;

    public MyVideoListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header,int layout_footer) {
        this.objects = objects;
        this.activity = activity;
        this.layout_header=layout_header;
        this.layout_footer=layout_footer;
    }

    public MyVideoListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header,int layout_footer,String imagestr) {
        this.objects = objects;
        this.activity = activity;
        this.layout_header=layout_header;
        this.layout_footer=layout_footer;
        this.imagestr=imagestr;
    }

    /**
     * Replaces both the held list reference and the base adapter's items, then redraws every row.
     * Later addObjects calls grow the list given here.
     */
    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(objects);
        this.notifyDataSetChanged();
    }
    public void addObjects(ArrayList<JsonData> objects, int index) {
        // Inserts into the held list itself, so the list passed to the constructor or to
        // setObjects is changed in place.
        this.objects.addAll(index, objects);
        setItems(this.objects);
        // Item rows shift by one when a header exists. Example: with a header, index 3 and two new
        // items, adapter rows 4 and 5 are announced as inserted. The count comes from the
        // argument, not from the held list.
        this.notifyItemRangeInserted(index + (getHeader() == null ? 0 : 1), objects.size());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        BaViewHolder headerViewHolder=null;
        // With the default value no view is inflated and the method returns null.
        if(layout_header!=LAYOUT_HEADER_DEFAULT) {
            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_header, viewGroup, false);
            // Chooses the holder class from the layout id; any other layout falls back to
            // MainHeaderViewHolder.
            switch (layout_header){
                case R.layout.mainheaderview:
                    headerViewHolder = new MainHeaderViewHolder(headerView);
                    break;
                case R.layout.specialheaderview:
                    headerViewHolder = new SpecialHeaderViewHolder(headerView,imagestr);
                    break;
                case R.layout.videoheaderxiew:
                    headerViewHolder = new VideoHeaderViewHolder(headerView,imagestr);
                    break;
                default:
                    headerViewHolder = new MainHeaderViewHolder(headerView);
                    break;
            }
        }

        return headerViewHolder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_myinfo_videoitem, viewGroup, false);
        return new GoodsViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
        BaViewHolder footerViewHolder=null;
        if(layout_footer!=LAYOUT_FOOTER_DEFAULT){
            View footView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_footer, viewGroup, false);
            switch (layout_footer){
                case R.layout.activity_more_list:
                    // Kept in the field so that getFootViewHolder can reach it later; each new
                    // footer creation replaces the previous holder.
                    footViewHolder=new FootMoreViewHolder(footView);
                    break;
                case R.layout.main_footer_list:
                    footViewHolder=new MainFooterLabelViewHolder(footView);
                    break;
                case R.layout.mainfooterview:
                    footViewHolder=new MainFooterViewHolder(footView);
                    break;
                default:
                    footViewHolder=new FootMoreViewHolder(footView);
            }
            footerViewHolder=footViewHolder;
        }
        return footerViewHolder;
    }

    public BaViewHolder getFootViewHolder() {
        return footViewHolder;
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base adapter's footer object is a Context here, and it is handed to the holder's
        // render.
        Context footer = getFooter();
        BaViewHolder footerViewHolder=(BaViewHolder)viewHolder;
        footerViewHolder.render(footer);

    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context header = getHeader();
        BaViewHolder headerViewHolder=(BaViewHolder)viewHolder;
        headerViewHolder.render(header);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GoodsViewHolder holder=(GoodsViewHolder)viewHolder;
        final JsonData item=getItem(position);
        // Title, teacher name and cover all come from the nested video_lesson object of the item.
        holder.video_name.setText(item.optJson("video_lesson").optString("title"));
        holder.video_tea.setText("老师："+item.optJson("video_lesson").optJson("saler").optString("name"));
        //设置图片高度
        Glide.with(activity).load(item.optJson("video_lesson").optString("cover_img"))
                .centerCrop()
                .override(LocalDisplay.SCREEN_WIDTH_PIXELS, Utils.getGoodsImgHeight())
                .thumbnail(0.1f)
                .crossFade()
                .into(holder.myvideo_img);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity,VideoDetailListActivity_ .class);
                // lesson_id is read from the top level of the item, not from video_lesson.
                i.putExtra("lesson_id",item.optString("lesson_id")); //课程ID
                // Playback parameters built by LetvParamsUtils travel to the detail screen as the
                // "data" extra.
                Bundle bundle= LetvParamsUtils.setVodParams("YOUR_LETV_UU", "", "", "", "");
                i.putExtra("data", bundle);
                activity.startActivity(i);
            }
        });

        //显示加载的提示文字
        if(getHasMore()){
            if(position==objects.size()-1){
                holder.text_more.setText("加载中……");
                holder.text_more.setVisibility(View.VISIBLE);
            }else{
                holder.text_more.setText("");
                holder.text_more.setVisibility(View.GONE);
            }
        }else{
            if(position==objects.size()-1){
                holder.text_more.setText("没有更多了");
                holder.text_more.setVisibility(View.VISIBLE);
            }else{
                holder.text_more.setText("");
                holder.text_more.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looks up the four views of one activity_myinfo_videoitem row once, when the row is inflated.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder {

        protected ImageView myvideo_img;
        protected TextView video_name;
        protected TextView video_tea;
        protected TextView text_more;

        public GoodsViewHolder(View convertView) {
            super(convertView);
            myvideo_img = (ImageView) convertView.findViewById(R.id.myvideo_img);
            video_name = (TextView) convertView.findViewById(R.id.video_name);
            video_tea = (TextView) convertView.findViewById(R.id.video_tea);
            text_more = (TextView) convertView.findViewById(R.id.text_more);
        }
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }
}
