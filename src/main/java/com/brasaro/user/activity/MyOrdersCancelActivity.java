/*
 * Shows a cancel form for one order and submits the cancellation. The order JSON comes either from
 * the orderdetail extra or, when that extra is empty, from a detail request whose
 * MyOrdersDetailDataEvent reply lands in the handler registered in afterView. Either way,
 * showOrdersDetail fills in the summary, one pre-checked box per cancel code and a radio list of
 * reasons. nextClick joins the checked codes, adds the chosen reason, token and order id, and
 * sends them through MyOrdersCancelDataModel. The MyOrdersCancelDataEvent reply then either closes
 * the screen or shows the server's message.
 */
package com.brasaro.user.activity;

import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.MyOrdersCancelDataModel;
import com.brasaro.user.datamodel.MyOrdersDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersCancelDataEvent;
import com.brasaro.user.event.MyOrdersDetailDataEvent;
import com.brasaro.user.util.ACache;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myorderscancel)
public class MyOrdersCancelActivity extends ToolBarBaseActivity {
    /**
     * The detail screen sets both extras; orderdetail carries the full order JSON as text, which
     * lets this screen skip a second request.
     */
    @Extra String order_id;
    @Extra String orderdetail;
    @ViewById
    protected TextView detail_goodsname, detail_num, detail_total;
    @ViewById
    protected LinearLayout code_ll;
    @ViewById
    protected RadioGroup reason_rg;
    @ViewById
    protected LinearLayout reason_ll;

    /**
     * Order JSON shown on screen, from either source; the fields read are goods_name, goods_count,
     * strtotal and the cancelcode array.
     */
    private JsonData myordersdetail;
    /**
     * One box per cancel code, in array order; nextClick reads each box's checked state and text.
     */
    private List<CheckBox> checkboxs = new ArrayList<CheckBox>();
    /**
     * Request parameters for the cancel call; the map is kept across clicks, so each submit
     * overwrites the same four keys.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();
    private String[] reasonArr;

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myordersdetail_toolbar);
        toolbar.setTitle("取消订单");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An empty extra means no order JSON was handed over, so the order is fetched with the
        // cached token and shown when the detail event arrives.
        if (orderdetail.equals("")) {
            ACache mCache = ACache.get(this);
            String token = mCache.getAsString("token");
            MyOrdersDetailDataModel.getOrdersDetail(token, order_id);
        } else {
            myordersdetail = JsonData.create(orderdetail);
            showOrdersDetail();
        }
        //订单取消获得详情的回调
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersDetailDataEvent event) {
                // The reply wraps the order under data.order, which is the same object the detail
                // screen passes in the orderdetail extra.
                myordersdetail = event.data.optJson("data").optJson("order");
                showOrdersDetail();
            }
        }).tryToRegisterIfNot();
        //订单取消结果的回调
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersCancelDataEvent event) {
                Log.i("metacode", event.data.optJson("meta").optInt("code") + "");
                Log.i("code", event.data.optJson("meta").optString("code"));
                // A meta.code of 200 counts as success and closes the screen; any other code shows
                // meta.message as the server sent it.
                if (event.data.optJson("meta").optInt("code") == 200) {
                    Toast.makeText(MyOrdersCancelActivity.this, "确认码取消成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String mess=event.data.optJson("meta").optString("message");
                    Toast.makeText(MyOrdersCancelActivity.this, mess, Toast.LENGTH_SHORT).show();
                }

            }
        }).tryToRegisterIfNot();
    }

    private void showOrdersDetail() {
        /**
         * 展示订单详情
         *
         */
        detail_goodsname.setText(myordersdetail.optString("goods_name"));
        detail_num.setText("× " + myordersdetail.optString("goods_count"));
        detail_total.setText(myordersdetail.optString("strtotal"));

        /**
         * 展示确认码
         *
         */
        JsonData code=myordersdetail.optJson("cancelcode");
        // Each entry's code string becomes a box that starts checked, so by default every code is
        // included in the cancel request.
        for (int i=0;i<code.length();i++) {
            JsonData tmp=code.optJson(i);
            final CheckBox CheckBoxItem = new CheckBox(this);
            CheckBoxItem.setTextSize(16);
            CheckBoxItem.setText(tmp.optString("code"));
            CheckBoxItem.setChecked(true);
            checkboxs.add(CheckBoxItem);
            code_ll.addView(CheckBoxItem);
        }

        /**
         * 读取可取消的原因
         *
         */
        reasonArr=new String[]{
                "预约不上","联系人信息错误，重拍","买多了/买错了","计划有变，没时间消费","商家不接待","朋友/网上评价不好","商家说可以直接以优惠价到店消费","其他"
        };
        for (int i=0;i<reasonArr.length;i++) {
            final RadioButton radio = new RadioButton(this);
            radio.setTextSize(16);
            radio.setText(reasonArr[i]);
            // The group gives each added button an id, so check has to run after addView; checking
            // index 0 makes the form start with the first reason selected.
            reason_rg.addView(radio, i);
            if(i==0){
                reason_rg.check(radio.getId());
            }
        }
    }

    @AfterExtras
    public void afterExtra() {
    }

    @Click(R.id.detail_nextbtn)
    public void nextClick() {
        // The reason sent is the selected button's own text, so it is always one of the reasonArr
        // strings.
        RadioButton radioButton=(RadioButton) findViewById(reason_rg.getCheckedRadioButtonId());
        String reason=radioButton.getText().toString();
        StringBuffer strcode=new StringBuffer();
        // Checked codes are joined in box order, with a comma before every code but the first; for
        // example, boxes A, B, C with B unticked give "A,C".
        for(CheckBox checkbox : checkboxs) {
            if(checkbox.isChecked()) {
                if(strcode.length()>0) {
                    strcode.append(",");
                }
                strcode.append(checkbox.getText());
            }
        }
        // When no code is checked, nothing is sent and only a hint toast appears.
        if(strcode.length()==0) {
            Toast.makeText(getApplicationContext(), "请至少选择一个确认码", Toast.LENGTH_SHORT).show();
        }else {
            ACache mCache = ACache.get(this);
            String token = mCache.getAsString("token");
            data.put("token", token);
            data.put("order_id", order_id);
            data.put("code", strcode);
            data.put("cancel_reason", reason);
            MyOrdersCancelDataModel.saveOrdersCancel(data);
        }

    }
}
