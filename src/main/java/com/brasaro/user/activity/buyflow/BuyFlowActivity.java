/*
 * Sign-up screen for one item. After the extras are read it requests flow info for good_id with
 * the cached token, and the handler registered in afterView fills the screen when BuyFlowDataEvent
 * arrives. showFlowInfo builds radio lists for teachers (setting model) and sell forms (setting
 * sells), then installs a text watcher so every change to the quantity recomputes the total
 * through quantity(). The minus and plus buttons only edit numET and leave the repricing to the
 * watcher. nextClick passes the choices on to SignupContactActivity_.
 */
package com.brasaro.user.activity.buyflow;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.BuyFlowDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.BuyFlowDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_buy_flow)
public class BuyFlowActivity extends ToolBarBaseActivity {

    /**
     * price is display text, sell_forms is the JSON array text of sell options, and buymax is the
     * per-order cap as text, with an empty string meaning no cap.
     */
    @Extra
    String good_id;
    @Extra
    String price;
    @Extra
    String goods;
    @Extra
    String sell_forms;
    @Extra
    String buymax;
    @Extra
    int submit_type;


    @ViewById
    protected TextView nameTV, priceTV, totalTV, limitsTV, sellinfoTV,
            tea_show, tea_edit, signup_edit, signup_show;
    @ViewById
    protected EditText numET;
    @ViewById
    protected RadioGroup teacher_list, signup_list;
    @ViewById
    protected LinearLayout teacher_ll, gobuy_style;
    /**
     * bamaso_id of each teacher, indexed by that teacher's radio id.
     */
    private String[] teacherArr;
    /**
     * Maps a sell radio's index to a sell form index; each slot holds its own index.
     */
    private int []sellformsArr;
    /**
     * flowInfo is the reply's "data" object; sellforms is parsed from the sell_forms extra.
     */
    private JsonData flowInfo, sellforms;
    /**
     * model is the chosen teacher's bamaso_id; limits is the limit text, shown again when the
     * quantity is back within buymax.
     */
    private String model, limits;
    /**
     * Index into sellforms used for pricing and passed on as sell_index; it is 0 when there is one
     * form or none.
     */
    private int sells;

    @AfterViews
    public void afterView() {

        AddActivityUtil.addActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar,"报名详情",this);

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            @SuppressWarnings("unused")
            public void onEvent(BuyFlowDataEvent event) {
                flowInfo = event.data.optJson("data");
                showFlowInfo();
            }
        }).tryToRegisterIfNot();
    }

    private void showFlowInfo() {
        nameTV.setText(flowInfo.optString("name"));

        // A price of "0.00" is shown as the free-trial text instead of a number.
        priceTV.setText(price.equals("0.00") ? "免费体验" : price);
        totalTV.setText(price.equals("0.00") ? "免费体验" : price);

        // The watcher is attached only after flowInfo has arrived, because quantity() reads it.
        numET.addTextChangedListener(textWatcher);

        // A limit of 0 means no per-person limit line is shown.
        if((flowInfo.optInt("limits")) != 0) {
            limits = "限报数量：每人 "+flowInfo.optInt("limits")+" 个";
            limitsTV.setVisibility(View.VISIBLE);
            limitsTV.setText(limits);
        }

        JsonData teacher = flowInfo.optJson("teacher");
        if(teacher.length() > 0) {
            teacher_ll.setVisibility(View.VISIBLE);
            // Radio ids are list indexes 0..n-1, so a checked id indexes teacherArr directly. The
            // first teacher is preselected and becomes model.
            teacherArr = new String[teacher.length()];
            tea_show.setText(teacher.optJson(0).optString("name"));
            for(int j = 0; j < teacher.length(); j++) {
                JsonData data = teacher.optJson(j);
                RadioButton radio = new RadioButton(this);
                radio.setId(j);
                radio.setTextSize(16);
                radio.setText(data.optString("name"));
                teacher_list.addView(radio,j);

                if(j == 0) {
                    teacher_list.check(radio.getId());
                    model = data.optString("bamaso_id");
                }
                teacherArr[j] = data.optString("bamaso_id");
            }
            teacher_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = (RadioButton)findViewById(checkedId);
                    tea_show.setText(rb.getText());
                    model = teacherArr[rb.getId()];

                    // Picking a teacher collapses the list again.
                    teacher_list.setVisibility(View.GONE);
                }
            });
        }

        sellforms = JsonData.create(sell_forms);
        // The picker appears only for more than one form; otherwise the price extra stays on
        // screen and sells stays 0.
        if(sellforms.length() > 1) {
            gobuy_style.setVisibility(View.VISIBLE);
            sellformsArr = new int[sellforms.length()];
            sellinfoTV.setText(sellforms.optJson(0).optString("name"));
            signup_show.setText(sellforms.optJson(0).optString("name")+"     "+sellforms.optJson(0).optString("strprice"));
            for(int j = 0; j < sellforms.length(); j++) {
                JsonData data = sellforms.optJson(j);
                RadioButton radio = new RadioButton(this);
                radio.setTextSize(16);

                // Sell radios get ids offset by 100, so they differ from the teacher ids;
                // subtracting 100 recovers the index, for example id 102 gives form 2.
                radio.setId(j+100);
                radio.setText(data.optString("name")+"     "+data.optString("strprice"));
                signup_list.addView(radio,j);

                if(j == 0) {
                    signup_list.check(radio.getId());
                    sells = j;
                }
                sellformsArr[j] = j;
            }

            signup_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton rb = (RadioButton)findViewById(checkedId);

                    signup_show.setText(rb.getText());

                    signup_list.setVisibility(View.GONE);
                    // Resetting the quantity to 1 fires the watcher before sells changes, so the
                    // total it computes uses the previous form. The totalTV update below then
                    // overwrites it with the new form's strprice.
                    numET.setText("1");

                    sells = sellformsArr[rb.getId()-100];
                    sellinfoTV.setText(sellforms.optJson(rb.getId()-100).optString("name"));
                    priceTV.setText(sellforms.optJson(rb.getId()-100).optString("strprice"));
                    totalTV.setText(sellforms.optJson(rb.getId()-100).optString("strprice"));
                }
            });
        } else {
            sells = 0;
            sellinfoTV.setVisibility(View.GONE);
        }
    }

    @AfterExtras
    public void afterExtra() {
        final ACache mCache = ACache.get(this);
        final String token = mCache.getAsString("token");
        // The reply is handled by the BuyFlowDataEvent handler registered in afterView.
        BuyFlowDataModel.getFlowInfo(good_id, token);
    }

    @Click(R.id.btn_minus)
    public void decClick() {
        int num = Integer.parseInt(numET.getText().toString());
        // Minus never goes below 1: 1 stays 1 and 3 becomes 2. setText fires the watcher, which
        // reprices.
        if(num - 1 <= 0) {
            num = 1;
        } else {
            num = num - 1;
        }
        numET.setText(""+num);
    }

    @Click(R.id.btn_plus)
    public void addClick() {
        int num = Integer.parseInt(numET.getText().toString());
            // Plus has no cap here; quantity() clamps the value to buymax when the watcher fires.
            num = num + 1;

        numET.setText(""+num);
    }

    @Click({R.id.signup_edit, R.id.tea_edit})
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.tea_edit:
                if(teacher_list.getVisibility() == View.GONE) {
                    teacher_list.setVisibility(View.VISIBLE);
                } else {
                    teacher_list.setVisibility(View.GONE);
                }
                break;
            // Any click other than tea_edit, which here means signup_edit, toggles the sell-form
            // list.
            default:
                if(signup_list.getVisibility() == View.GONE) {
                    signup_list.setVisibility(View.VISIBLE);
                } else {
                    signup_list.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Click(R.id.btn_buynext)
    public void nextClick() {

        Intent intent = new Intent(this, SignupContactActivity_.class);
        intent.putExtra("good_id", good_id);
        intent.putExtra("model", model);
        intent.putExtra("submit_type", submit_type);
        // sell_index and num are sent as strings.
        intent.putExtra("sell_index", ""+sells);
        intent.putExtra("num",numET.getText().toString());
        intent.putExtra("goods", goods);
        startActivity(intent);
    }

    private void quantity(int num) {

        // With buymax "5" and input 7, num becomes 5 and the field is reset to "5", which runs the
        // watcher again with 5 and shows the max-reached notice. Otherwise the per-person limit
        // text is shown, or nothing.
        if((!buymax.equals("")) && (num > Integer.parseInt(buymax))) {
            num = Integer.parseInt(buymax);
            numET.setText(""+num);
            limitsTV.setVisibility(View.VISIBLE);
            limitsTV.setText("已达到最大限报数量");
        } else {
            if((flowInfo.optInt("limits")) != 0 ) {
                limitsTV.setVisibility(View.VISIBLE);
                limitsTV.setText(limits);
            } else {
                limitsTV.setVisibility(View.GONE);
                limitsTV.setText("");
            }
        }
        // The unit price comes from the selected sell form: 3 × 25.5 = 76.5 shows "￥ 76.50", and a
        // total of 0 shows the free text.
        double price = sellforms.optJson(sells).optDouble("price");
        double total = num * price;

        totalTV.setText((total == 0) ? "免费" : String.format("￥ %.2f", total));
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int num;
            // An emptied field is refilled with "1"; that setText re-enters this watcher with "1",
            // so quantity runs for 1.
            if(s.toString().equals("")) {
                num = 1;
                numET.setText("" + num);
            } else {
                num = Integer.parseInt(s.toString());
            }
            quantity(num);
        }
    };



}
