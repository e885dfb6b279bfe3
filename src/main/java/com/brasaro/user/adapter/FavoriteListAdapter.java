/*
 * Binds a list of favorites, each a JsonData record, into a RecyclerView with an optional header
 * row and footer row, on top of HeaderRecyclerViewAdapter. The showType given at construction
 * applies to every row. It picks which image field is loaded and at what size, which fields fill
 * the three labels, which detail screen a tap opens, and which delete request the row's button
 * sends. The delete area is shown only while the application-wide edit-favorites flag is on, and
 * that flag is read again each time a row is bound. A header or footer is created only when a real
 * layout id was passed in, and both are rendered through BaViewHolder.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.art.EduDetailActivity_;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import com.brasaro.user.activity.good.OrgDetailActivity_;
import com.brasaro.user.activity.good.TeaDetailActivity_;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.datamodel.SchoolModel;
import com.brasaro.user.util.ACache;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.brasaro.user.viewholder.MainHeaderViewHolder;
import com.bumptech.glide.Glide;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

public class FavoriteListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {
    private String TAG = "FavoriteListAdapter";

    /**
     * This is the caller's own list reference, so the addAll in addObjects changes the caller's
     * list as well.
     */
    private ArrayList<JsonData> objects;

    private Activity activity;

    /**
     * Rows of kinds 1 to 4 each get their own image, text and target screen. The four-argument
     * constructor passes 0, which matches none of the image or click cases.
     */
    private int showType;

    /**
     * layout_header and layout_footer are layout resource ids, or -1 to mean no header or footer.
     */
    public FavoriteListAdapter(Activity activity, ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer) {
        this.objects = objects;
        this.activity = activity;
        this.showType = showType;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }
    public FavoriteListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
       this(activity,objects,0,layout_header,layout_footer);
    }
    /**
     * Replaces the list both here and in the base adapter through setItems, then redraws every
     * row.
     */
    public void setObjects(ArrayList<JsonData> objects){
        this.objects = objects;
        setItems(objects);
        notifyDataSetChanged();
    }
    /**
     * Inserts at a data index and shifts the notified adapter position by one when a header is
     * set, because the header takes adapter position 0. For example, with a header, inserting 3
     * items at index 2 notifies inserts at positions 3 to 5.
     */
    public void addObjects(ArrayList<JsonData> objects, int position){
        this.objects.addAll(position, objects);
        notifyItemRangeInserted(position + (getHeader() == null ? 0 : 1), objects.size());
    }
    /**
     * Used as the marker value for no header or footer; the create methods compare layout_header
     * and layout_footer against these.
     */
    public static int LAYOUT_HEADER_DEFAULT = -1;
    public static int LAYOUT_FOOTER_DEFAULT = -1;

    private int layout_header;//头部
    private int layout_footer;
    /**
     * Returns null when no header layout was given. Otherwise it inflates the layout without
     * attaching it, because RecyclerView attaches the view itself, and both switch branches wrap
     * it in a MainHeaderViewHolder.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(layout_header == LAYOUT_HEADER_DEFAULT){
            holder = null;
        }else {
            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_header,viewGroup,false);
            switch (layout_header){
                case R.layout.mainheaderview:
                    holder = new MainHeaderViewHolder(headerView);
                    break;
                default:
                    holder = new MainHeaderViewHolder(headerView);
                    break;
            }
        }
        return holder;    }

    /**
     * Every item row uses favorite_list_item whatever the showType, and the per-kind differences
     * are applied only when binding.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favorite_list_item, viewGroup, false);
        return new FavoriteViewHolder(v);    }

    /**
     * Mirrors the header: returns null for the default id, and otherwise inflates layout_footer
     * into a MainFooterViewHolder in every branch.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(layout_footer == LAYOUT_FOOTER_DEFAULT){
            holder = null;
        }else {
            View footView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_footer,viewGroup,false);
            switch (layout_header){
                case R.layout.mainheaderview:
                    holder = new MainFooterViewHolder(footView);
                    break;
                default:
                    holder = new MainFooterViewHolder(footView);
                    break;
            }
        }
        return holder;    }

    /**
     * The holder is cast to BaViewHolder, so any header holder must be one or the cast throws
     * ClassCastException. It renders the Context that the base adapter stores as the header.
     */
    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context header = getHeader();
        BaViewHolder headerViewHolder = (BaViewHolder)viewHolder;
        headerViewHolder.render(header);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        FavoriteViewHolder holder = (FavoriteViewHolder)viewHolder;
        final JsonData item = getItem(position);
        // Kinds 1 and 3 load img into the rectangular image with a fixed decode size and a
        // placeholder, kind 2 loads img unresized into the round teaimage, and kind 4 loads
        // cover_img. Sizes are integer fractions of the screen width: on a 1080-pixel screen,
        // kinds 1 and 4 request 324 by 216 and kind 3 requests 216 by 216.
        switch (showType) {
            case 1:
                Glide.with(activity).load(item.optString("img")).centerCrop().override(LocalDisplay.SCREEN_WIDTH_PIXELS * 3 / 10, LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10).placeholder(R.drawable.defaule_hui_small).error(R.drawable.defaule_hui_small).crossFade().into(holder.image);
                // Visibility of both image views is set on every bind because holders are recycled
                // across rows.
                holder.teaimage.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                break;
            case 2:
                Glide.with(activity).load(item.optString("img")).into(holder.teaimage);
                holder.teaimage.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                break;
            case 3:
                Glide.with(activity).load(item.optString("img")).centerCrop().override(LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10, LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10).placeholder(R.drawable.hui_fav_org).error(R.drawable.hui_fav_org).crossFade().into(holder.image);
                holder.teaimage.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                break;
            case 4:
                Glide.with(activity).load(item.optString("cover_img")).centerCrop().override(LocalDisplay.SCREEN_WIDTH_PIXELS * 3 / 10, LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10).placeholder(R.drawable.defaule_hui_small).error(R.drawable.defaule_hui_small).crossFade().into(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            default:
                break;
        }
        // Kind 4 rows show the title, a category taken from name, and a read count from visits.
        // Other kinds show name, tag, and content joined to area with a full-width colon.
        if(showType==4){
            holder.name.setText(item.optString("title"));
            holder.tag.setText("分类：" + item.optString("name"));
            holder.area.setText("阅读" + item.optString("visits") );
        }else{
            holder.name.setText(item.optString("name"));
            holder.tag.setText("标签：" + item.optString("tag"));
            holder.area.setText(item.optString("content") + "：" + item.optString("area"));
        }

        // The listener captures the final item and the showType. Kinds 1 to 3 pass bamasoid under
        // their own extra key, and kind 4 passes article_id and visits.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent();
                Bundle bundle = new Bundle();
                switch (showType) {
                    case 1:
                        i.setClass(activity, GoodsDetailActivity_.class);
                        bundle.putString("good_id", item.optString("bamasoid"));
                        break;
                    case 2:
                        i.setClass(activity, TeaDetailActivity_.class);
                        bundle.putString("owner", item.optString("bamasoid"));
                        break;
                    case 3:
                        i.setClass(activity, OrgDetailActivity_.class);
                        bundle.putString("org_id", item.optString("bamasoid"));
                        break;
                    case 4:
                        i.setClass(activity, EduDetailActivity_.class);
                        bundle.putString("article_id",item.optString("article_id"));
                        bundle.putString("visits",item.optString("visits"));
                        break;
                }
                // The bundle is attached even when no case filled it.
                i.putExtras(bundle);
                activity.startActivity(i);
            }
        });
        // The edit flag lives on the application instance, so a change shows only in rows bound
        // afterwards, for example after notifyDataSetChanged.
        if(BrasaroApplication.getInstance().isEdit_fav()){
            holder.lin_del.setVisibility(View.VISIBLE);
        }else{
            holder.lin_del.setVisibility(View.GONE);
        }
        // The token is read from ACache at click time, not at bind time. Kind 4 sends
        // SchoolModel.getfav with "cut"; other kinds send getDelCollect with showType as text,
        // such as "3". Both use the row's id field, and this listener leaves the adapter's list
        // unchanged.
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = ACache.get(activity).getAsString("token");
                if(showType==4){
                    SchoolModel.getfav(item.optString("id"), "cut", token);
                }else{
                    FavoritesDataModel.getDelCollect(token,item.optString("id"),showType+"");
                }
                }
        });


    }

    /**
     * Same pattern as the header: the holder must be a BaViewHolder, and it renders the footer
     * Context held by the base adapter.
     */
    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        Context footer = getFooter();
        BaViewHolder footerViewHolder = (BaViewHolder)viewHolder;
        footerViewHolder.render(footer);
    }


    /**
     * Caches the views of favorite_list_item so that binding does not call findViewById again.
     * image and teaimage are alternative image slots, and only one is visible at a time.
     */
    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {

        protected ImageView image;
        protected CircleImageView teaimage;
        protected TextView name;
        protected TextView tag;
        protected TextView area;
        protected Button btn_delete;
        protected LinearLayout lin_del;


        public FavoriteViewHolder(View convertView) {
            super(convertView);
            this.image = (ImageView) convertView.findViewById(R.id.favorite_img);
            this.teaimage = (CircleImageView) convertView.findViewById(R.id.teas_img);
            this.name = (TextView) convertView.findViewById(R.id.favorite_name);
            this.tag = (TextView) convertView.findViewById(R.id.favorite_tag);
            this.area = (TextView) convertView.findViewById(R.id.favorite_area);
            this.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            this.lin_del = (LinearLayout) convertView.findViewById(R.id.lin_del);

        }
    }


}
