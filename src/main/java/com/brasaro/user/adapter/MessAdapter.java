/*
 * Backs a ListView of messages, filling each row with an entry's sender name, send time and
 * content. getView inflates activity_message_item only when no recycled view is offered. It keeps
 * the looked-up TextViews in a MessageViewHolder stored as the view's tag, so a reused row skips
 * the lookups.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasaro.user.R;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

public class MessAdapter extends BaseAdapter {
    private ArrayList<JsonData> objects;
    private Activity  activity;

    /**
     * Only swaps the list; the ListView shows the new entries once notifyDataSetChanged is called.
     */
    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
    }

    public MessAdapter(Activity activity,ArrayList<JsonData> objects ){
        this.objects = objects;
        this.activity = activity;
    }



    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are not asked for rows.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are the positions, so an entry's ID changes when entries before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        // A freshly inflated row stores its holder as the view tag; a recycled row reads that tag
        // back, which relies on every row having been built by this branch.
        if(convertView == null){
            holder = new MessageViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_message_item, null);

            holder.me_message_sendfrom   = (TextView)convertView.findViewById(R.id.me_message_sendfrom);
            holder.me_message_content     = (TextView)convertView.findViewById(R.id.me_message_content);
            holder.me_message_sendtime    = (TextView)convertView.findViewById(R.id.me_message_sendtime);
            holder.me_message_delete      = (TextView)convertView.findViewById(R.id.me_message_delete);
            convertView.setTag(holder);
        }else{
            holder = (MessageViewHolder)convertView.getTag();
        }
        // Each entry supplies the "name", "sendtime" and "cont" fields shown below.
        JsonData item = objects.get(position);

        holder.me_message_sendfrom.setText(item.optString("name").toString());
        holder.me_message_sendtime.setText(item.optString("sendtime"));
        holder.me_message_content.setText(item.optString("cont"));

        return convertView;
    }

    /**
     * Plain holder for one message row; its fields are filled right after inflation in getView.
     */
    public static class MessageViewHolder {

        protected TextView me_message_sendfrom; //来源
        protected TextView me_message_content;//内容
        protected TextView me_message_sendtime;//发送时间
        protected TextView me_message_delete;//删除


        public MessageViewHolder(){

        }
    }
}
