/*
 * Lists a user's orders in a RecyclerView with an optional header row and footer row, built on
 * HeaderRecyclerViewAdapter. Each order row shows an image, name, status, a tip for some submit
 * types, count and total, plus an action button whose label is worked out from next_status,
 * submit_type and group_order_id. Tapping the row opens MyOrdersDetailActivity_. The button's
 * handler switches on next_status again to start a PayActivity payment against URL, the comment
 * editor, a web page, the card bag details or a share dialog.
 */
package com.brasaro.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.WebViewActivity_;
import com.brasaro.user.activity.good.CommentEditActivity_;
import com.brasaro.user.activity.myinfo.MyCardbagDetailsActivity_;
import com.brasaro.user.activity.myinfo.MyOrdersDetailActivity_;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.util.Constants;
import com.brasaro.user.util.Utils;
import com.brasaro.user.viewholder.BaViewHolder;
import com.brasaro.user.viewholder.MainFooterViewHolder;
import com.brasaro.user.viewholder.MainHeaderViewHolder;
import com.bumptech.glide.Glide;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;
import com.pingplusplus.libone.PayActivity;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrdersListAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Context, JsonData, Context> {
    /**
     * Read once when the class loads and passed to every payment started from a row's button.
     */
    public static final String URL = Constants.GET_API_CREATE_PAY();

    private Activity                activity;
    private ArrayList<JsonData> objects;


    private int                   showType;
    private int                   layout_header;
    private int                   layout_footer;
    public static    int          LAYOUT_HEADER_DEFAULT        = -1;
    public static    int                   LAYOUT_FOOTER_DEFAULT       = -1;

    public MyOrdersListAdapter(Activity activity, ArrayList<JsonData> objects, int layout_header, int layout_footer) {
        this(activity, objects, 0, layout_header, layout_footer);

        // These are static fields of PayActivity, so enabling WeChat and Alipay here affects any
        // later payment in the process, not only this adapter's. Only this four-argument
        // constructor sets them.
        PayActivity.SHOW_CHANNEL_WECHAT = true;
        PayActivity.SHOW_CHANNEL_ALIPAY = true;
    }


    public MyOrdersListAdapter(Activity activity, ArrayList<JsonData> objects, int showType, int layout_header, int layout_footer) {
        this.objects       = objects;
        this.activity      = activity;
        this.showType      = showType;
        this.layout_header = layout_header;
        this.layout_footer = layout_footer;
    }

    public void setObjects(ArrayList<JsonData> objects) {
        this.objects = objects;
        // Passing the list to setItems lets the base adapter's getItem read it during binding.
        setItems(this.objects);
        notifyDataSetChanged();
    }

    public void addObjects(ArrayList<JsonData> objects, int position) {
        this.objects.addAll(position, objects);
        setItems(this.objects);
        // The list is handed to setItems again after inserting, and the notified range is moved
        // past the header when one exists; inserting 2 orders at index 0 under a header notifies
        // positions 1 and 2.
        notifyItemRangeInserted(position + (getHeader() == null ? 0 : 1), objects.size());
    }


    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        MainHeaderViewHolder mvh = null;
        // A layout_header of -1 leaves the holder null, meaning no header view is built.
        if (layout_header == LAYOUT_HEADER_DEFAULT) {
            //header is null
        } else {
            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_header, viewGroup, false);
            switch (layout_header) {
                case R.layout.mainheaderview:
                    mvh = new MainHeaderViewHolder(headerView);
                    break;
                default:
                    mvh = new MainHeaderViewHolder(headerView);
                    break;
            }
        }
        return mvh;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myorders_list_item, viewGroup, false);
        return new MyOrdersViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
        MainFooterViewHolder mvh = null;
        if (layout_footer == LAYOUT_FOOTER_DEFAULT) {
            //footer is null
        } else {
            View footView = LayoutInflater.from(viewGroup.getContext()).inflate(layout_footer, viewGroup, false);
            switch (layout_header) {
                case R.layout.mainheaderview:
                    mvh = new MainFooterViewHolder(footView);
                    break;
                default:
                    mvh = new MainFooterViewHolder(footView);
                    break;
            }
        }
        return mvh;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast requires the header holder to be a BaViewHolder, which renders itself from the
        // header Context.
        Context header = getHeader();
        BaViewHolder headerViewHolder = (BaViewHolder) viewHolder;
        headerViewHolder.render(header);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MyOrdersViewHolder holder = (MyOrdersViewHolder) viewHolder;
        final JsonData            item   = getItem(position);

        // A null or empty image name shows defaule_hui_small directly, without starting a Glide
        // load.
        if (item.optString("goods_img") == null || item.optString("goods_img").equals("") ) {
            holder.image.setImageResource(R.drawable.defaule_hui_small);
        } else {
            Glide.with(activity)
                    .load(item.optString("goods_img"))
                    .centerCrop()
                    .override(LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 5, LocalDisplay.SCREEN_WIDTH_PIXELS * 4 / 15)
                    .placeholder(R.drawable.defaule_hui_small)
                    .error(R.drawable.defaule_hui_small)
                    .crossFade()
                    .into(holder.image);
        }


        holder.name.setText(item.optString("goods_name"));
        holder.status.setText(item.optString("strstatus"));

        // Tip rule: submit_type "0" with a positive goods_price marks an offline-payment order,
        // "3" marks a charity order, and anything else gets a blank tip. The tip view stays
        // visible in every branch, with empty text in the last one.
        if (item.optString("submit_type").equals("0") && item.optInt("goods_price") > 0) {
            holder.tip.setText("线下支付订单");
            holder.tip.setVisibility(View.VISIBLE);
            holder.tip.setTextColor(Color.RED);
        } else if (item.optString("submit_type").equals("3")) {
            holder.tip.setText("♥公益订单");
            holder.tip.setVisibility(View.VISIBLE);
            holder.tip.setTextColor(Color.RED);
        } else {
            holder.tip.setText("");
            holder.tip.setVisibility(View.VISIBLE);
        }

        holder.count.setText(item.optString("goods_count"));
        holder.total.setText(item.optString("strtotal"));


        // Any group_order_id other than the literal text "null", an empty string included, hides
        // the action button.
        if (!item.optString("group_order_id").equals("null")) {
            holder.optbtn.setVisibility(View.GONE);
            holder.optbtn.setText("");

        } else {
            holder.optbtn.setVisibility(View.VISIBLE);
            // Each later check below overrides the earlier label. An empty next_status or "评价买家"
            // shows "分享", and any other status is shown as is. A refund or cancel status then
            // becomes "前往年卡" for submit_type "4" or "查看验证码" otherwise, and submit_type "4" with
            // "立即评价" becomes "前往年卡". For example, "取消订单" with submit_type "1" shows "查看验证码".
            if (item.optString("next_status").equals("")) {
                holder.optbtn.setText("分享");
            } else if (item.optString("next_status").equals("评价买家")) {
                holder.optbtn.setText("分享");
            } else {
                holder.optbtn.setText(item.optString("next_status"));
            }

            if (item.optString("next_status").equals("申请退款") || item.optString("next_status").equals("取消订单")) {
                if (item.optString("submit_type").equals("4")) {
                    holder.optbtn.setText("前往年卡");

                } else {
                    holder.optbtn.setText("查看验证码");

                }
            }

            if (item.optString("submit_type").equals("4") && item.optString("next_status").equals("立即评价")) {
                holder.optbtn.setText("前往年卡");

            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MyOrdersDetailActivity_.class);
                i.putExtra("order_id", item.optString("order_id"));
                activity.startActivity(i);
            }
        });


        holder.optbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler branches on next_status, not on the label text. A "分享" label from an
                // empty or "评价买家" status therefore falls to the default share branch, and a
                // "查看验证码" label lands in the refund/cancel case.
                switch (item.optString("next_status")) {
                    case "支付善款":
                    case "立即支付":

                        // The amount is in whole cents of goods_price: 12.5 × 2 × 100 gives 2500,
                        // and 19.99 × 1 × 100 gives 1999.
                        long dd = Math.round(item.optDouble("goods_price")* item.optInt("goods_count") * 100);
                        // escape the name so it cannot break out of the quoted bill value
                        String billName = item.optString("goods_name").replace("\\", "\\\\").replace("'", "\\'");
                        // The bill is a single-quoted JSON-like string holding order_no, the
                        // amount in cents, and a display block listing unit price and count. It is
                        // passed to PayActivity.CallPayActivity together with URL.
                        String bill = "{ 'order_no':'" + item.optString("order_id") + "', 'amount':" + dd + ",'display':[{ 'name':'" + billName + "', 'contents':['单价： " + item.optDouble("goods_price") + "', '数量： " + item.optInt("goods_count") + "']}]}";

                        PayActivity.CallPayActivity(activity, bill, URL);
                        break;

                    case "立即评价":

                        // Orders with submit_type "4" open the card-centre web page with flag "3"
                        // and return before the comment screen is built.
                        if (item.optString("submit_type").equals("4")) {
                            Intent intent = new Intent(activity, WebViewActivity_.class);
                            intent.putExtra("flag", "3");
                            intent.putExtra("url", "http://m.shop.example/card/center");
                            activity.startActivity(intent);
                            return;
                        }


                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", item.optString("goods_name"));
                        bundle.putString("order_id", item.optString("order_id"));
                        bundle.putString("type", "order_comment");
                        // Only a goods_price string of exactly "0" shows "免费"; any other value,
                        // "0.00" included, gets the "￥" prefix.
                        bundle.putString("price", (item.optString("goods_price").equals("0") ? "免费" : "￥" + item.optString("goods_price")));

                        // The bundle is nested under the "bundle" extra rather than merged with
                        // putExtras, so CommentEditActivity_ has to read it from there.
                        intent.putExtra("bundle", bundle);
                        intent.setClass(activity, CommentEditActivity_.class);
                        activity.startActivity(intent);
                        break;
                    case "阅读服务条款":
                        // intent was declared in the previous case; all cases share one switch
                        // scope, so it is only reassigned here.
                        intent = new Intent(activity, WebViewActivity_.class);
                        intent.putExtra("flag", "2");
                        intent.putExtra("url", "http://www.shop.example/jiesuan.html");
                        activity.startActivity(intent);
                        break;
                    case "申请退款":
                    case "取消订单":
                        // As for "立即评价", submit_type "4" orders go to the card-centre page and
                        // skip the details screen.
                        if (item.optString("submit_type").equals("4")) {
                            Intent intent1 = new Intent(activity, WebViewActivity_.class);
                            intent1.putExtra("flag", "3");
                            intent1.putExtra("url", "http://m.shop.example/card/center");
                            activity.startActivity(intent1);
                            return;
                        }


                        // The intent is first built for MyOrdersDetailActivity_, but setClass
                        // below replaces the target, so MyCardbagDetailsActivity_ is what receives
                        // these extras.
                        Intent detailsIntent = new Intent(activity, MyOrdersDetailActivity_.class);
                        detailsIntent.putExtra("order_id", item.optString("order_id"));
                        detailsIntent.putExtra("goods_name", item.optString("goods_name"));
                        detailsIntent.putExtra("created_time", item.optString("created_at"));
                        // The codes JSON travels as its string form, so the receiving screen has
                        // to parse it back.
                        detailsIntent.putExtra("codes", item.optJson("codes").toString());
                        detailsIntent.putExtra("submit_type", item.optString("submit_type"));
                        detailsIntent.setClass(activity, MyCardbagDetailsActivity_.class);
                        activity.startActivity(detailsIntent);
                        break;

                    default:
                    // Any other status builds a minimal goods JsonData for sharing: good_id, the
                    // goods name used as both des and name, a one-element image list, and zero lat
                    // and lng.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("good_id", item.optString("good_id"));
                    map.put("des", item.optString("goods_name"));
                    map.put("name", item.optString("goods_name"));
                    ArrayList<String> lst = new ArrayList<>(1);
                    lst.add(item.optString("goods_img"));
                    map.put("goods_img", JsonData.create(lst));
                    map.put("lat", 0);
                    map.put("lng", 0);
                    JsonData goods = JsonData.create(map);
                    Log.i("goods", goods.optString("good_id"));
                    // shareContent is given the base context to build the dialog, while show is
                    // given the activity itself.
                    Utils.shareContent(activity.getBaseContext(), goods).show(activity);
                } //end switch


            }
        });
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context footer = getFooter();
        BaViewHolder footerViewHolder = (BaViewHolder) viewHolder;
        footerViewHolder.render(footer);
    }


    /**
     * Caches the seven views of myorders_list_item, looked up once when a row is inflated.
     */
    public static class MyOrdersViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView  name;
        protected TextView  tip;
        protected TextView  status;
        protected TextView  count;
        protected TextView  total;
        protected Button    optbtn;

        public MyOrdersViewHolder(View convertView) {
            super(convertView);
            image = (ImageView) convertView.findViewById(R.id.myorders_img);
            name = (TextView) convertView.findViewById(R.id.myorders_name);
            tip = (TextView) convertView.findViewById(R.id.myorders_tip);
            status = (TextView) convertView.findViewById(R.id.myorders_status);
            count = (TextView) convertView.findViewById(R.id.myorders_count);
            total = (TextView) convertView.findViewById(R.id.myorders_total);
            optbtn = (Button) convertView.findViewById(R.id.myorders_optbtn);
        }
    }



}
