/*
 * Shows one order's details and offers the next action on it. afterExtra requests the order by id
 * with the cached token. The MyOrdersDetailDataEvent handler registered in afterView stores
 * data.order and redraws through showOrdersDetail, and a MyOrdersRefreshDataEvent sends the same
 * request again, so the screen redraws on each reply. The next_status label decides whether the
 * action button shows and what nextClick does: one label fetches buy info, and another opens
 * MyOrdersCancelActivity with the order JSON already attached.
 */
package com.brasaro.user.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.MyOrdersDetailDataModel;
import com.brasaro.user.datamodel.NoBuyDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersDetailDataEvent;
import com.brasaro.user.event.MyOrdersRefreshDataEvent;
import com.brasaro.user.util.ACache;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myordersdetail)
public class MyOrdersDetailActivity extends ToolBarBaseActivity {
    @Extra String order_id;
    @ViewById
    protected TextView detail_total1,detail_total2,detail_total3,detail_goodsname,detail_num,detail_price, detail_name, detail_tel, detail_orderscode, detail_created, detail_status;
    @ViewById
    protected Button detail_optbtn;
    @ViewById
    protected LinearLayout optbtn_ll;
    @ViewById
    protected RelativeLayout fifth_rl;
    @ViewById
    protected android.view.ViewGroup code_gl;

    /**
     * Latest order JSON from data.order; it is null until the first reply and is replaced on each
     * refresh.
     */
    private JsonData myordersdetail;
    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myordersdetail_toolbar);
        toolbar.setTitle("订单详情");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //订单详情获取成功的回调
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersDetailDataEvent event) {
                myordersdetail = event.data.optJson("data").optJson("order");
                showOrdersDetail();
            }
        }).tryToRegisterIfNot();

        //收到刷新事件时重新获取订单详情
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersRefreshDataEvent event) {
                // A refresh goes through the same request, so the redraw happens in the detail
                // handler above.
                getDatas();
            }
        }).tryToRegisterIfNot();
    }

    private void showOrdersDetail() {
        /**
         * 展示订单金额
         *
         */
        detail_status.setText(myordersdetail.optString("strstatus"));
        // The same total string fills all three total views.
        detail_total1.setText(myordersdetail.optString("strtotal"));
        detail_total2.setText(myordersdetail.optString("strtotal"));
        detail_total3.setText(myordersdetail.optString("strtotal"));

        /**
         * 展示联系人信息
         *
         */
        detail_name.setText(myordersdetail.optString("nickname"));
        detail_tel.setText(myordersdetail.optString("tel"));

        /**
         * 展示商品信息
         *
         */
        detail_goodsname.setText(myordersdetail.optString("goods_name"));
        detail_price.setText(myordersdetail.optString("strprice"));
        detail_num.setText("× " + myordersdetail.optString("goods_count"));

        /**
         * 展示订单信息
         *
         */
        detail_orderscode.setText(getResources().getString(R.string.myinfo_myorders_orderscode) + myordersdetail.optString("order_id"));
        detail_created.setText(getResources().getString(R.string.myinfo_myorders_createdtime) + myordersdetail.optString("created_at"));

        // When there is no next action, the button bar is hidden and fifth_rl gets new layout
        // params that anchor it below fourth_rl, with 8 dp side margins and 15 dp top and bottom
        // margins.
        if(myordersdetail.optString("next_status").equals("")) {
            optbtn_ll.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(dip2px(this, 8), dip2px(this, 15), dip2px(this, 8), dip2px(this, 15));
            param.addRule(RelativeLayout.BELOW, R.id.fourth_rl);
            fifth_rl.setLayoutParams(param);
        } else {
            optbtn_ll.setVisibility(View.VISIBLE);
            // The label text also serves as the action key that nextClick compares against.
            detail_optbtn.setText(myordersdetail.optString("next_status"));
        }

        // The list is cleared first because every refresh redraws it; without this, code rows
        // would pile up.
        code_gl.removeAllViews();
        JsonData code = myordersdetail.optJson("code");
        // Each code adds two views in order, its code text with left gravity and then its status
        // text with right gravity, so consecutive children pair a code with its status.
        for (int i=0;i<code.length();i++) {
            JsonData tmp=code.optJson(i);

            final TextView text1 = new TextView(this);
            text1.setText(tmp.optString("code"));
            text1.setPadding(0, 0, 0, dip2px(this, 8));
            final TextView text2 = new TextView(this);
            text2.setText(tmp.optString("strstatus"));
            text2.setPadding(0, 0, 0, dip2px(this, 8));
            GridLayout.LayoutParams param1 = new GridLayout.LayoutParams();
            param1.setGravity(Gravity.LEFT);
            GridLayout.LayoutParams param2 = new GridLayout.LayoutParams();
            param2.setGravity(Gravity.RIGHT);
            code_gl.addView(text1, param1);
            code_gl.addView(text2, param2);
        }
    }

    private void getDatas() {
        ACache mCache = ACache.get(this);
        String token = mCache.getAsString("token");
        MyOrdersDetailDataModel.getOrdersDetail(token, order_id);
    }

    @AfterExtras
    public void afterExtra() {
        // First load; the reply is handled by the detail handler that afterView registers.
        getDatas();
    }

    @Click(R.id.detail_nextbtn)
    public void nextClick() {
        // The action is chosen by exact label text; any other label does nothing.
        if(myordersdetail.optString("next_status").equals("立即评价")) {
            NoBuyDataModel.getBuyInfo();
        }else if(myordersdetail.optString("next_status").equals("取消订单")){
            Intent i = new Intent(this, MyOrdersCancelActivity_.class);
            // The whole order JSON is sent along, so the cancel screen takes its non-empty
            // orderdetail branch and shows the order without a new request.
            i.putExtra("orderdetail", myordersdetail.toString());
            i.putExtra("order_id", myordersdetail.optString("order_id"));
            startActivity(i);
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        // Converts dp to px using the display density and rounds to the nearest pixel: at density
        // 2.0, 15 dp gives 15*2+0.5 = 30.5, which the cast turns into 30; at density 1.5 the
        // result is 23.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
