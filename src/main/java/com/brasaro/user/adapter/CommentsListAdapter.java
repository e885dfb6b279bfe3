/*
 * Lists user comments in a RecyclerView built on HeaderRecyclerViewAdapter, each row showing a
 * nickname, the comment text, its creation time and a star rating derived from a score field. An
 * optional footer is inflated from a layout id, with -1 meaning none. setObjects replaces the
 * whole data set, while addObjects splices more comments into the current list at a given index
 * and notifies only the inserted range, shifted by one row when a header is present.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

public class CommentsListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {

    /**
     * Sentinels: when layout_header or layout_footer equals -1, no view is inflated for that slot.
     */
    public static int LAYOUT_HEADER_DEFAULT = -1;
    public static int LAYOUT_FOOTER_DEFAULT = -1;

    private int showType;
    private Activity activity;
    private ArrayList<JsonData> objects;

    private int layout_header;
    private int layout_footer;

    /**
     * Defaults showType to 0 and forwards to the full constructor.
     */
    public CommentsListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
        this(activity, objects, 0, layout_header, layout_footer);
    }

    public CommentsListAdapter(Activity activity, ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer) {

        this.objects = objects;
        this.activity = activity;
        this.showType = showType;

        this.layout_header = layout_header;
        this.layout_footer = layout_footer;

    }

    /**
     * Passes the list to the base adapter through setItems, then rebinds every row.
     */
    public void setObjects(ArrayList<JsonData> objects) {

        this.objects = objects;
        setItems(objects);
        this.notifyDataSetChanged();

    }

    /**
     * Inserts into the list held in objects, so a non-null list must already be set; position must
     * lie between 0 and the list size or ArrayList.addAll throws IndexOutOfBoundsException.
     */
    public void addObjects(ArrayList<JsonData> objects, int position) {

        this.objects.addAll(position, objects);
        // List index and adapter position differ by the header row: with a header, inserting 10
        // items at index 4 notifies positions 5 to 14; without one, 4 to 13.
        this.notifyItemRangeInserted(position + (getHeader() == null ? 0 : 1), objects.size());

    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Neither branch assigns holder, so this method returns null for any header layout.
        if (layout_header == LAYOUT_HEADER_DEFAULT) {

        } else {

        }

        return holder;

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {

        // All comment rows share the activity_comments_item layout.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_comments_item, viewGroup, false);
        return new CommentsViewHolder(v);

    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // With the sentinel the footer holder is null; otherwise the inflated layout_footer view
        // becomes a MainFooterViewHolder whichever case the switch takes.
        if (layout_footer == LAYOUT_FOOTER_DEFAULT) {

        } else {

            View footView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_footer, viewGroup, false);
            switch (layout_header) {
                case R.layout.mainheaderview:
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

        Context header = this.getHeader();
        // The cast throws ClassCastException if the header holder is not a BaViewHolder.
        BaViewHolder headerViewHolder = (BaViewHolder)viewHolder;
        headerViewHolder.render(header);

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final CommentsViewHolder holder = (CommentsViewHolder) viewHolder;
        final JsonData item = getItem(position);
        holder.nickname.setText(item.optString("nickname"));
        holder.contents.setText(item.optString("contents"));
        holder.created_at.setText(item.optString("created_at"));

        // Maps score onto stars by string comparison: "3" gives 5, "2" gives 3, and anything else,
        // including "1", a missing field or an unexpected value, gives 1.
        if(item.optString("score").equals("3")) {
            holder.rating_star.setRating(5);
        } else if(item.optString("score").equals("2")) {
            holder.rating_star.setRating(3);
        } else {
            holder.rating_star.setRating(1);
        }

    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Renders the base class's footer Context; the holder must be a BaViewHolder or the cast
        // throws ClassCastException.
        Context footer = this.getFooter();
        BaViewHolder footerViewHolder = (BaViewHolder)viewHolder;
        footerViewHolder.render(footer);
    }

    public static class CommentsViewHolder extends RecyclerView.ViewHolder {

        protected TextView no_used;
        protected TextView used;
        protected TextView nickname;
        protected TextView contents;
        protected TextView created_at;
        protected RatingBar rating_star;

        /**
         * Looks up the four views the row binds, once per holder, so onBindItemViewHolder only
         * sets their content.
         */
        public CommentsViewHolder(View convertView) {

            super(convertView);
            nickname = (TextView) convertView.findViewById(R.id.me_comments_nickname);
            contents = (TextView) convertView.findViewById(R.id.me_comments_contents);
            created_at = (TextView) convertView.findViewById(R.id.me_comments_created_at);
            rating_star = (RatingBar) convertView.findViewById(R.id.rating_star);

        }

    }

}
