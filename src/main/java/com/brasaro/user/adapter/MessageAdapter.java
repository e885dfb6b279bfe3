/*
 * Feeds a RecyclerView that has a header and footer with message rows from a list of JsonData,
 * each showing sender name, send time and content. Header and footer holders are built only for
 * layouts other than -1, and they render the Context set as header or footer. Each row hides its
 * delete button when bound and reveals it after a leftward swipe. Tapping the button sends a
 * delete request with the cached token and the message's bamaso_id, then hides the button again.
 * setObjects replaces the whole list and refreshes every row.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.MessageDataModel;
import com.brasaro.user.util.ACache;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.brasaro.user.viewholder.MessageHeaderViewHolder;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

public class MessageAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {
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


    public MessageAdapter(Activity activity, ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer) {
        this.objects = objects;
        setItems(objects);
        this.activity = activity;
        this.showType = showType;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }

    public MessageAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
        // Uses showType 0.
        this(activity, objects, 0, layout_header, layout_footer);
    }

    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        setItems(objects);
        notifyDataSetChanged();
    }

    // onCreateHeaderViewHolder：在需要的时候创建
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // For any layout but -1, the inflated view is wrapped in a MessageHeaderViewHolder, since
        // both branches do the same.
        if (layout_header == LAYOUT_HEADER_DEFAULT) {
            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout_header, parent, false);
            //根据layout_header
            switch (layout_header) {
                case R.layout.messageheaderview:
                    viewHolder = new MessageHeaderViewHolder(view);
                    break;
                default:
                    viewHolder = new MessageHeaderViewHolder(view);
                    break;
            }
        }
        return viewHolder;
    }

    // onCreateItemViewHolder：创建任务列表项
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_item, parent, false);
        return new MessageViewHolder(v);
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
                case R.layout.messageheaderview:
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
        BaViewHolder headerViewHolder = (BaViewHolder) holder;
        headerViewHolder.render(header);
    }

    /**
     * Holds the X position of the latest ACTION_DOWN on any row. This one field serves the touch
     * listener of every row.
     */
    private double DownX = 0;

    @Override
    protected void onBindItemViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        final MessageViewHolder holder = (MessageViewHolder) viewHolder;
        final JsonData item = objects.get(position);
        holder.me_message_sendfrom.setText(item.optString("name"));

        holder.me_message_sendtime.setText(item.optString("sendtime"));
        holder.me_message_content.setText(item.optString("cont"));
        // Reset on every bind, so a recycled holder does not keep a delete button revealed for a
        // different message.
        holder.me_message_delete.setVisibility(View.GONE);
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    //按下View
                    case MotionEvent.ACTION_DOWN:
                        //记录初始的X坐标
                        DownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float UpX = event.getX();
                        // A move of more than 5 pixels to the left reveals delete, more than 5 to
                        // the right hides it, and anything smaller changes nothing. For example,
                        // down at 200 and up at 190 gives 10, which is above 5, so delete appears.
                        // Down at 190 and up at 200 hides it.
                        if (DownX - UpX > 5) {
                            holder.me_message_delete.setVisibility(View.VISIBLE);
                            // The click listener is set on each reveal and captures this row's
                            // item, so the request names the message being shown.
                            holder.me_message_delete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The token is read from the cache at tap time, not at bind
                                    // time.
                                    String token=ACache.get(activity).getAsString("token");
                                    MessageDataModel.getMessagedel(token,item.optString("bamaso_id"));
                                    // The button is hidden right after the request is sent, and
                                    // the row itself stays in objects.
                                    holder.me_message_delete.setVisibility(View.GONE);
                                }
                            });
                        }else if(UpX - DownX > 5){
                            holder.me_message_delete.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every touch on the row. Keeping the down event this way
                // lets the matching up event reach this listener.
                return true;
            }
        });
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context footer = this.getFooter();
        BaViewHolder footerViewHolder = (BaViewHolder) holder;
        // The cast needs the footer holder to be a BaViewHolder. render receives the Context
        // stored as the footer.
        footerViewHolder.render(footer);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; else the header and footer rows count with the items.
        return objects == null ? 0 : super.getItemCount();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected TextView me_message_sendfrom;
        protected TextView me_message_sendtime;
        protected TextView me_message_content;
        protected TextView me_message_delete;

        public MessageViewHolder(View convertView) {
            super(convertView);
            me_message_sendfrom = (TextView) convertView.findViewById(R.id.me_message_sendfrom);
            me_message_content = (TextView) convertView.findViewById(R.id.me_message_content);
            me_message_sendtime = (TextView) convertView.findViewById(R.id.me_message_sendtime);
            me_message_delete = (TextView) convertView.findViewById(R.id.me_message_delete);


        }
    }
}
