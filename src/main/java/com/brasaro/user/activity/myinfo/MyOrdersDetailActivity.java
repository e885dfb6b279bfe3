/*
 * Shows one order, fetched by its id, and the actions the server allows next on it. When the
 * order_id extra arrives, a request goes out through MyOrdersDetailDataModel. The reply comes back
 * as an event and is stored in myordersdetail, and showOrdersDetail builds the texts, buttons and
 * code rows from it. The click handlers read the same stored order, so each returns early until it
 * has come. A refresh event, which is also posted after a payment result, loads the order again. A
 * cancel reply either finishes the registered screens and opens the order list, or shows the
 * server's message.
 */
package com.brasaro.user.activity.myinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.activity.WebViewActivity_;
import com.brasaro.user.activity.good.CommentEditActivity_;
import com.brasaro.user.activity.good.GoodsDetailActivity_;
import com.brasaro.user.datamodel.MyOrdersCancelDataModel;
import com.brasaro.user.datamodel.MyOrdersDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersCancelNopayDataEvent;
import com.brasaro.user.event.MyOrdersDetailDataEvent;
import com.brasaro.user.event.MyOrdersRefreshDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Constants;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.util.Utils;
import com.pingplusplus.libone.PayActivity;

import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 我的订单详情
 */
@EActivity(R.layout.activity_myordersdetail)
public class MyOrdersDetailActivity extends ToolBarBaseActivity {

    /**
     * Compared with meta.code after it is turned into text, because optInt gives a number and the
     * check is a string equals.
     */
    private static final String SUCCESS_CODE = "200";
    //pingxx
    public static final String URL = Constants.GET_API_CREATE_PAY();

    /**
     * Used for fetching and for the cancel request. Navigation to comments, cancel screens and
     * goods uses the order_id inside the loaded order instead.
     */
    @Extra
    String order_id;//订单id
    @ViewById
    protected TextView code_tv,detail_status,detail_name,detail_tel,detail_goodsname,detail_price,detail_num,detail_total1,detail_total2,detail_total3,detail_orderscode,detail_created,year_address,detail_buyer;//名称
    @ViewById
    protected Button cancel_optbtn,detail_optbtn;
    @ViewById
    protected LinearLayout code_gl, optbtn_ll;
    @ViewById
    protected RelativeLayout fourth_rl, fifth_rl;
    @ViewById(R.id.sell_forms)
    protected TextView sell_forms;
    @ViewById(R.id.sell_forms_text)
    protected TextView sell_forms_text;
    /**
     * The "order" object of the latest detail reply. It is null until the first reply, which the
     * click handlers check for.
     */
    private JsonData myordersdetail;
    /**
     * Parameters for the cancel request. Each press of the confirm button writes token and
     * order_id again, so repeated presses overwrite the same two keys.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();

    @AfterViews
    public void afterView() {
        //显示微信和支付宝
        PayActivity.SHOW_CHANNEL_WECHAT = true;
        PayActivity.SHOW_CHANNEL_ALIPAY = true;

        // Registers this screen with AddActivityUtil, whose finishAll is called after a successful
        // cancel.
        AddActivityUtil.addActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "订单详情", this);

        //获取订单详情
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(final MyOrdersDetailDataEvent event) {
                myordersdetail = event.data.optJson("data").optJson("order");
                showOrdersDetail();
            }
        }).tryToRegisterIfNot();

        //刷新订单数据
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(final MyOrdersRefreshDataEvent event) {
                // Reloads by the extra order_id. The reply comes back through the detail handler
                // above, which redraws the whole screen.
                getDatas();
            }
        }).tryToRegisterIfNot();

        //取消订单
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(final MyOrdersCancelNopayDataEvent event) {
                // meta.code becomes text so it can match SUCCESS_CODE; for example, 200 becomes
                // "200".
                final String code = event.data.optJson("meta").optInt("code") + "";
                if(SUCCESS_CODE.equals(code)) {
                    Toast.makeText(MyOrdersDetailActivity.this,"订单取消成功",Toast.LENGTH_SHORT).show();
                    // On success only, the registered screens are finished and a fresh order list
                    // is started from this one.
                    AddActivityUtil.finishAll();
                    Intent intent=new Intent();
                    intent.setClass(MyOrdersDetailActivity.this, MyOrdersActivity_.class);
                    startActivity(intent);
                } else {
                    String mess = event.data.optJson("meta").optString("message");
                    Toast.makeText(MyOrdersDetailActivity.this,mess,Toast.LENGTH_SHORT).show();
                }
            }
        }).tryToRegisterIfNot();
    }

    //展示订单详情
    private void showOrdersDetail() {
        // The same strtotal value fills all three total labels.
        detail_status.setText(myordersdetail.optString("strstatus"));
        detail_total1.setText(myordersdetail.optString("strtotal"));
        detail_total2.setText(myordersdetail.optString("strtotal"));
        detail_total3.setText(myordersdetail.optString("strtotal"));
        detail_name.setText(myordersdetail.optString("nickname"));
        // submit_type "3" changes only the buyer label here; the same type also hides the sell
        // form rows further down.
        if (myordersdetail.optString("submit_type").equals("3")){
            detail_buyer.setText("捐款人：");
        }
        String tel = myordersdetail.optString("tel");
        // a number shorter than a mobile one (or none) is shown as it is
        if (tel.length() >= 11) {
            // A number of 11 or more characters keeps its first three and characters 8 to 11, so
            // "13812345678" becomes "138****5678". Any characters after the eleventh are dropped.
            String telStart = tel.substring(0, 3);
            String telEnd = tel.substring(7, 11);
            tel = telStart+"****"+telEnd;
        }
        detail_tel.setText(tel);
        detail_goodsname.setText(myordersdetail.optString("goods_name"));
        detail_price.setText(myordersdetail.optString("strprice"));
        detail_num.setText("× " + myordersdetail.optString("goods_count"));
        // next_status, as text from the server, decides the styling. submit_type then picks the
        // branch: "4" has card numbers, passwords and an address, while the others have sell forms
        // and confirmation codes.
        if(myordersdetail.optString("next_status").equals("取消订单")) {
            detail_optbtn.setBackgroundResource(R.drawable.im_login);
            detail_optbtn.setTextColor(getResources().getColor(R.color.font_333));
        }else {
            if (myordersdetail.optString("submit_type").equals("4")){
                if (myordersdetail.optString("address_title").length()>0){
                    year_address.setVisibility(View.VISIBLE);
                    year_address.setText("收货地址："+myordersdetail.optString("address_title"));
                }
                code_tv.setText("卡号和密码");
                // Only an unpaid type "4" order offers cancelling; fourth_rl is hidden until
                // payment.
                if (myordersdetail.optString("next_status").equals("立即支付")){
                    fourth_rl.setVisibility(View.GONE);
                    cancel_optbtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (!myordersdetail.optString("submit_type").equals("3")){
                    sell_forms_text.setVisibility(View.VISIBLE);
                    sell_forms.setVisibility(View.VISIBLE);
                    sell_forms.setText(myordersdetail.optString("sell_forms"));
                } else {
                    sell_forms_text.setVisibility(View.GONE);
                    sell_forms.setVisibility(View.GONE);
                }
                if (myordersdetail.optString("next_status").equals("立即支付") || myordersdetail.optString("next_status").equals("支付善款")){
                    fourth_rl.setVisibility(View.GONE);
                    // Only the literal text "null" in group_order_id counts as no group order,
                    // here and in the other checks. Such orders get the cancel button, and group
                    // orders never do.
                    if (myordersdetail.optString("group_order_id").equals("null")){
                        cancel_optbtn.setVisibility(View.VISIBLE);
                    } else {
                        cancel_optbtn.setVisibility(View.GONE);
                    }
                }
                // A cancelled type "1" order hides fourth_rl even when the branch above left it
                // visible.
                if (myordersdetail.optString("strstatus").equals("已取消")&&myordersdetail.optString("submit_type").equals("1")){
                    fourth_rl.setVisibility(View.GONE);
                }
            }
        }
        detail_orderscode.setText(getResources().getString(R.string.myinfo_myorders_orderscode)+myordersdetail.optString("order_id"));
        detail_created.setText(getResources().getString(R.string.myinfo_myorders_createdtime)+myordersdetail.optString("created_at"));
        // The bottom button row is hidden when next_status is empty or "评价买家". A type "4" order
        // past payment gets a fixed label. Group orders hide the row. All other orders show
        // next_status itself. nextClick still dispatches on next_status, not on this label.
        if(myordersdetail.optString("next_status").equals("")||myordersdetail.optString("next_status").equals("评价买家")) {
            optbtn_ll.setVisibility(View.GONE);
        } else if(myordersdetail.optString("submit_type").equals("4")&&!myordersdetail.optString("next_status").equals("立即支付")) {
            fourth_rl.setVisibility(View.VISIBLE);
            detail_optbtn.setText("前往年卡");
            optbtn_ll.setVisibility(View.VISIBLE);
        } else {
            if (!myordersdetail.optString("group_order_id").equals("null")){
                optbtn_ll.setVisibility(View.GONE);
                detail_optbtn.setText("");
            } else {
                optbtn_ll.setVisibility(View.VISIBLE);
                detail_optbtn.setText(myordersdetail.optString("next_status"));
            }
        }
        JsonData code = myordersdetail.optJson("code");
        // The removal runs before any row is added, so a redraw after a refresh or payment never
        // leaves the earlier codes in place.
        code_gl.removeAllViews(); // a reload shows the codes afresh
        // One LayoutParams object is shared by every status view, pinning each status to the right
        // edge of its row.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (myordersdetail.optString("submit_type").equals("4")){
            // Type "4" lists every code, each with card number, status and password, with no
            // limit.
            for (int i=0; i<code.length(); i++) {
                RelativeLayout lin=new RelativeLayout(this);
                // This local data shadows the HashMap field of the same name.
                JsonData data = code.optJson(i);
                TextView tv1 = new TextView(this);
                tv1.setText("卡号："+data.optString("code"));
                tv1.setPadding(0, 0, 0, dip2px(this, 8f));
                TextView tv2 = new TextView(this);
                tv2.setText(data.optString("strstatus"));
                tv2.setPadding(0, 0, 0, dip2px(this, 8f));
                lin.addView(tv1);
                lin.addView(tv2,layoutParams);
                TextView tv3 = new TextView(this);
                tv3.setText("密码："+data.optString("password"));
                tv3.setPadding(0,0,0,dip2px(this,8f));
                code_gl.addView(lin);
                code_gl.addView(tv3);
            }
        } else {
            // At most five rows are shown inline. For example, 3 codes give 3 rows, 5 give 5, and
            // 8 give 5 rows plus the "点击获取更多" link.
            int j = 5;
            if(code.length()<6)
                j = code.length();
            for (int i=0; i<j; i++) {
                RelativeLayout lin=new RelativeLayout(this);
                JsonData data = code.optJson(i);
                TextView tv1 = new TextView(this);
                tv1.setText(data.optString("code"));
                tv1.setPadding(0, 0, 0, dip2px(this, 8f));
                TextView tv2 = new TextView(this);
                tv2.setText(data.optString("strstatus"));
                tv2.setPadding(0, 0, 0, dip2px(this, 8f));
                lin.addView(tv1);
                lin.addView(tv2,layoutParams);
                code_gl.addView(lin);
            }
            if(code.length()>5) {
                TextView tv = new TextView(this);
                tv.setText("点击获取更多");
                tv.setPadding(0, 0, 0, dip2px(this, 8f));
                tv.setGravity(Gravity.RIGHT);
                code_gl.addView(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order is read again at click time, so after a reload the dialog
                        // lists the newest codes. It lists all of them, not just the first five.
                        JsonData code = myordersdetail.optJson("code");
                        String arr[] = new String[code.length()];
                        for (int i=0; i<code.length(); i++) {
                            JsonData data = code.optJson(i);
                            arr[i] = data.optString("code")+"      "+data.optString("strstatus");
                        }
                        new AlertDialog.Builder(MyOrdersDetailActivity.this)
                                .setTitle("确认码")
                                .setItems(arr, null)
                                .setNegativeButton("确定", null)
                                .show();
                    }
                });
            }
        }
    }

    //从网络获取数据
    private void getDatas() {
        // Uses the token cached under "token". The result arrives later as a
        // MyOrdersDetailDataEvent rather than as a return value.
        String token = ACache.get(this).getAsString("token");
        MyOrdersDetailDataModel.getOrdersDetail(token, order_id);
    }

    @AfterExtras
    public void afterExtra() {
        // First load, run once the extras are injected so that order_id is set.
        getDatas();
    }

    /**
     * Opens the web page with flag "3". Type "4" orders go here in place of the comment and cancel
     * screens.
     */
    public void goWbeYear(){
        Intent intent = new Intent(this, WebViewActivity_.class);
        intent.putExtra("flag","3");
        intent.putExtra("url", "http://m.shop.example/card/center");
        startActivity(intent);
    }

    @Click(R.id.detail_optbtn)
    public void nextClick() {
        if (myordersdetail == null) return; // the order has not come yet
        // Dispatch depends only on next_status; an unmatched status does nothing.
        if(myordersdetail.optString("next_status").equals("立即评价")) {
            if (myordersdetail.optString("submit_type").equals("4")){
                goWbeYear();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("name", myordersdetail.optString("goods_name"));
                bundle.putString("order_id", myordersdetail.optString("order_id"));
                bundle.putString("type", "order_comment");
                // A goods_price of "0" shows as "免费"; any other price gets the "￥" prefix.
                bundle.putString("price", myordersdetail.optString("goods_price").equals("0") ? "免费" : "￥" + myordersdetail.optString("goods_price"));
                intent.putExtra("bundle", bundle);
                intent.setClass(this, CommentEditActivity_.class);
                startActivity(intent);
            }
        } else if (myordersdetail.optString("next_status").equals("取消订单") || myordersdetail.optString("next_status").equals("申请退款")) {
            if (myordersdetail.optString("submit_type").equals("4")){
                goWbeYear();
            } else {
                Intent i = new Intent(this, MyOrdersCancelActivity_.class);
                // The cancel screen receives the whole order as JSON text, along with its id.
                i.putExtra("orderdetail", myordersdetail.toString());
                i.putExtra("order_id", myordersdetail.optString("order_id"));
                startActivity(i);
            }
        } else if (myordersdetail.optString("next_status").equals("立即支付") || myordersdetail.optString("next_status").equals("支付善款")) {
            //去支付提交数据
            String bill = "{ 'order_no':'" + myordersdetail.optString("order_id") + "', 'amount':" + Math.round(myordersdetail.optDouble("goods_price") * myordersdetail.optInt("goods_count") * 100) +
                    ",'display':[{ 'name':" + JSONObject.quote("商品 " + myordersdetail.optString("goods_name")) +
                    ", 'contents':['单价： " + myordersdetail.optDouble("goods_price") +
                    "', '数量： " + myordersdetail.optInt("goods_count") +
                    "']}]}";
            PayActivity.CallPayActivity(this, bill, URL);
        } else if (myordersdetail.optString("next_status").equals("阅读服务条款")) {
            Intent intent = new Intent(this, WebViewActivity_.class);
            intent.putExtra("flag","2");
            intent.putExtra("url", "http://www.shop.example/jiesuan.html");
            startActivity(intent);
        }
    }

    // The payment result: this order and the order lists load again.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refresh is posted whatever the request and result codes are. The handler registered in
        // afterView then fetches this order again.
        super.onActivityResult(requestCode, resultCode, data);
        EventCenter.getInstance().post(new MyOrdersRefreshDataEvent());
    }

    //取消订单
    @Click(R.id.cancel_optbtn)
    public void Click() {
        if (myordersdetail == null) return; // the order has not come yet
        final Dialog dialog;
        View layout = this.getLayoutInflater().inflate(R.layout.cancel_sure, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        // "立即支付" gets the cancel-order wording; any other status, such as "支付善款", gets the
        // cancel-donation wording.
        if(myordersdetail.optString("next_status").equals("立即支付")) {
            builder.setTitle("取消订单");
            builder.setMessage("您确定取消订单吗？");
        } else {
            builder.setTitle("取消捐款");
            builder.setMessage("您确定取消捐款吗？");
        }
        builder.setCancelable(true);
        builder.create();
        // The dialog returned by show() is the one the cancel button dismisses. The confirm button
        // leaves it open while the request runs.
        dialog = builder.show();
        TextView cancel_btn = (TextView)layout.findViewById(R.id.cancel_btn);
        TextView sure_btn = (TextView)layout.findViewById(R.id.sure_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = ACache.get(MyOrdersDetailActivity.this).getAsString("token");
                // The extra order_id is sent. The reply goes to the cancel handler registered in
                // afterView.
                data.put("token", token);
                data.put("order_id", order_id);
                MyOrdersCancelDataModel.saveOrdersCancelNopay(data);
            }
        });
    }

    @Click(R.id.detail_goodsname)
    public void godetail(){
        if (myordersdetail == null) return; // the order has not come yet
        // Group orders, and the one listed good_id, show a toast instead of opening goods detail.
        if("qlgxj9pdm8".equals(myordersdetail.optString("good_id")) || !myordersdetail.optString("group_order_id").equals("null")) { //特定商品或拼团订单不进入商品详情
            ToastUtil.show(this,"请前往示例商城订阅号或服务号查看订单详情！");
        } else {
            Intent i = new Intent(this, GoodsDetailActivity_.class);
            i.putExtra("good_id", myordersdetail.optString("good_id"));
            startActivity(i);
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 8dp at density 1.33 gives 10.64 + 0.5 = 11.14,
     * which becomes 11.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
