/*
 * Fills a list widget with article rows from a list of JsonData, one edu_list_item per entry
 * showing the title, creation time, visit count and cover image. Rows are reused through
 * convertView, and the holder of looked-up views is kept in the view's tag.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasaro.user.R;
import in.srain.cube.util.LocalDisplay;
import com.bumptech.glide.Glide;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

public class GetEduSomeArtAdapter extends BaseAdapter {

    private int showType;
    private int layout_header;//头部
    private int layout_footer;

    private ArrayList<JsonData> objects;

    private Activity activity;

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setObjects(ArrayList<JsonData> objects){
        this.objects = objects;
    }

    public GetEduSomeArtAdapter(Activity activity, ArrayList<JsonData> objects) {
        this.objects = objects;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageViewHolder holder;
        // New rows are inflated with a null parent and store their holder as the tag, and recycled
        // rows read it back. Every view this adapter returns therefore carries a MessageViewHolder
        // tag.
        if (convertView == null) {

            // 获取组件布局
            holder = new MessageViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.
                    edu_list_item, null);
            // 初始化组件
            holder.article_name = (TextView) convertView
                    .findViewById(R.id.article_name);
            holder.article_time = (TextView) convertView
                    .findViewById(R.id.article_time);
            holder.article_num = (TextView) convertView
                    .findViewById(R.id.article_num);
            holder.article_img = (ImageView) convertView
                    .findViewById(R.id.article_img);

            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        JsonData item = objects.get(position);

        holder.article_name.setText(item.optString("title"));

        holder.article_time.setText(" "+item.optString("created_at"));
        holder.article_num.setText(" 阅读(" + item.optString("visits")+")");

        // An empty cover_img sets the default drawable directly, so a recycled row does not keep
        // the previous article's picture. A non-empty one loads at 3/10 by 2/10 of the screen
        // width, which is 324 by 216 on a 1080-pixel screen.
        if(item.optString("cover_img")!=null&&!item.optString("cover_img").equals("")){
            Glide.with(activity).load(item.optString("cover_img")).centerCrop().override(LocalDisplay.SCREEN_WIDTH_PIXELS* 3/10, LocalDisplay.SCREEN_WIDTH_PIXELS* 2/10).placeholder(R.drawable.defaule_hui_small).crossFade().into(holder.article_img);
        }else{
            holder.article_img.setImageResource(R.drawable.defaule_hui_small);
        }
        return convertView;
    }
    public static class MessageViewHolder {

        public TextView article_name;

        protected TextView article_time;

        protected TextView article_num;

        protected ImageView article_img;

    }





}
