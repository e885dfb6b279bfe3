/*
 * Shows a list of articles in a RecyclerView with a single row type: title, date, visit count and
 * a cover image loaded by Glide. A tapped row's position goes to the OnItemClickLitener given at
 * construction. The last row also shows a status line whose text depends on hasMore. The caller
 * sets hasMore through setHasMore before the list is redrawn.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasaro.user.R;
import in.srain.cube.util.LocalDisplay;
import com.bumptech.glide.Glide;

import in.srain.cube.request.JsonData;

import java.util.List;

public class EduListAdapter extends RecyclerView.Adapter<EduListAdapter.ViewHolder> {

    static final int TYPE_CELL = 1;
    Activity activity;
    List<JsonData> contents;
    private OnItemClickLitener onItemClick;

    private Boolean hasMore = false;

    /**
     * Callback supplied by the owner; it receives the adapter position of a tapped row.
     */
    public interface OnItemClickLitener
    {
        void setOnItemClick(int position);
    }


    /**
     * contents is kept as given, so the caller adds to that same list and then notifies the
     * adapter.
     */
    public EduListAdapter(Activity activity,List<JsonData> contents,int type,OnItemClickLitener onItemClick){
        this.activity=activity;
        this.contents = contents;
        this.onItemClick = onItemClick;
    }

    public EduListAdapter(Activity activity,List<JsonData> contents,OnItemClickLitener onItemClick){
        this(activity,contents,0, onItemClick);
    }

    /**
     * Always TYPE_CELL, so onCreateViewHolder only ever takes its one case.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_CELL;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public EduListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType){
            case TYPE_CELL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edu_list_item,parent,false);
                break;
        }
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final JsonData item = contents.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.setOnItemClick(position);
            }
        });

        switch (getItemViewType(position)){
            case TYPE_CELL:
                holder.article_name.setText(item.optString("title"));
                holder.article_time.setText(" " + item.optString("created_at"));
                holder.article_num.setText(" 阅读(" + item.optString("visits") + ")");

                // The cover is loaded only when "cover_img" is non-empty. Glide sizes it to 30% by
                // 20% of the screen width, for example 324 by 216 pixels on a 1080-pixel-wide
                // screen, and shows the grey placeholder while loading. An empty value sets the
                // placeholder directly, so a recycled row doesn't keep an old cover.
                if (item.optString("cover_img")!=null&& !item.optString("cover_img").equals("")) {
                    Glide
                            .with(activity)
                            .load(item.optString("cover_img"))
                            .centerCrop()
                            .override(LocalDisplay.SCREEN_WIDTH_PIXELS * 3 / 10, LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10)
                            .placeholder(R.drawable.defaule_hui_small)
                            .crossFade()
                            .into(holder.article_img);
                } else {
                    holder.article_img.setImageResource(R.drawable.defaule_hui_small);
                }

                // Only the last row shows the status line: "加载中……" (loading) while more pages are
                // expected, "没有更多了" (no more) otherwise. Every other row clears and hides it, so a
                // recycled holder never carries it over.
                if (getHasMore()) {
                    if (position == contents.size() - 1) {
                        holder.text_more.setText("加载中……");
                        holder.text_more.setVisibility(View.VISIBLE);
                    } else {
                        holder.text_more.setText("");
                        holder.text_more.setVisibility(View.GONE);
                    }
                } else {
                    if (position == contents.size() - 1) {
                        holder.text_more.setText("没有更多了");
                        holder.text_more.setVisibility(View.VISIBLE);
                    } else {
                        holder.text_more.setText("");
                        holder.text_more.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView article_name; //文章标题
        protected TextView article_time; //时间
        protected TextView article_num; //阅读人数
        protected ImageView article_img; //文章缩略图
        protected TextView text_more; //加载更多状态


        public ViewHolder(View convertView){
            super(convertView);
            article_name = (TextView)convertView.findViewById(R.id.article_name);
            article_time = (TextView)convertView.findViewById(R.id.article_time);
            article_num = (TextView)convertView.findViewById(R.id.article_num);
            article_img = (ImageView)convertView.findViewById(R.id.article_img);
            text_more = (TextView)convertView.findViewById(R.id.text_more);
        }
    }

    /**
     * Boxed Boolean that onBindViewHolder unboxes, so it must not be set to null.
     */
    public Boolean getHasMore() {
        return hasMore;
    }

    /**
     * Changes only the flag; the last row shows the new text once it is bound again, for example
     * after notifyDataSetChanged.
     */
    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }
}
