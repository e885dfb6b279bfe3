/*
 * Shows the signup details for one sell form of a goods item, lets the user pick a teacher and a
 * quantity, and passes these on to the contact step. Extras give the goods id, which sell form
 * (sell_index) and an optional quantity cap (buymax). afterExtra requests the flow info with the
 * cached token. afterView registers a handler that stores the response in flowInfo and fills the
 * views. After that, the quantity field's watcher clamps the number and recomputes the total from
 * the chosen form's price. The selected teacher's bamaso_id is kept in model and sent on with the
 * goods id, sell_index and quantity.
 */
package com.brasaro.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.BuyFlowDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.BuyFlowDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_buy_flow)
public class BuyFlowActivity extends ToolBarBaseActivity {

    @ViewById
    protected TextView nameTV, sellinfoTV, priceTV, totalTV, limitsTV;
    @ViewById
    protected LinearLayout teacher_ll;
    @ViewById
    protected RadioGroup teacher_rg;
    @ViewById
    protected EditText numET;
    private Activity activity;
    /**
     * Index into flowInfo.sell_forms as a decimal string; it is parsed with Integer.parseInt
     * wherever it is used.
     */
    @Extra
    String sell_index;
    /**
     * Per-order cap as a string; an empty string means no cap is applied in quantity().
     */
    @Extra
    String buymax;
    @Extra
    String good_id;
    private JsonData flowInfo;
    /**
     * bamaso_id of each teacher, in the same order as the radio buttons added to teacher_rg, so a
     * child index maps straight to an id.
     */
    private String[] teacherArr;
    /**
     * bamaso_id of the selected teacher; stays null when the response has no teachers.
     */
    private String model;
    /**
     * Limit text built in showFlowInfo; quantity() shows it again whenever the count is within
     * buymax.
     */
    private String limits;

    @AfterViews
    public void afterView() {
        activity = this;
        AddActivityUtil.addActivity(activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.buyflow_toolbar);
        toolbar.setTitle("报名详情");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(BuyFlowDataEvent dataevent) {
                flowInfo = dataevent.data.optJson("data");
                Log.i("flowInfo", flowInfo.toString());
                showFlowInfo();
            }
        }).tryToRegisterIfNot();
    }

    private void showFlowInfo() {
        nameTV.setText(flowInfo.optString("name"));
        // The chosen sell form supplies the name, the display price and, later, the numeric price
        // used for totals.
        JsonData form = flowInfo.optJson("sell_forms").optJson(Integer.parseInt(sell_index));
        sellinfoTV.setText(form.optString("name"));
        priceTV.setText(form.optString("strprice"));
        // The total starts as the display price of one unit, before any quantity change.
        totalTV.setText(form.optString("strprice"));
        // The watcher is attached only once flowInfo is set, because quantity() reads flowInfo and
        // limits.
        numET.addTextChangedListener(textWatcher);
        // A limits value of 0 shows no limit line; with limits 3 the label reads "每人 3 个".
        if (flowInfo.optInt("limits") != 0) {
            limits = "限报数量：每人 " + flowInfo.optInt("limits") + " 个";
            limitsTV.setVisibility(View.VISIBLE);
            limitsTV.setText(limits);
        }
        JsonData teacher = flowInfo.optJson("teacher");
        if (teacher.length() > 0) {
            teacher_ll.setVisibility(View.VISIBLE);
            teacherArr = new String[teacher.length()];
            for (int i = 0; i < teacher.length(); i++) {
                JsonData data = teacher.optJson(i);
                RadioButton radio = new RadioButton(this);
                radio.setTextSize(16);
                radio.setText(data.optString("name"));
                teacher_rg.addView(radio, i);
                // The first teacher is checked by default and becomes model, so a selection exists
                // before the user touches the group.
                if (i == 0) {
                    teacher_rg.check(radio.getId());
                    model = data.optString("bamaso_id");
                }
                teacherArr[i] = data.optString("bamaso_id");
            }
            teacher_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Generated radio ids are not positions, so look up the child index
                    int index = group.indexOfChild(group.findViewById(checkedId));
                    model = teacherArr[index];
                }
            });
        }
    }

    /**
     * Fires the flow info request as soon as extras are injected; the response arrives through the
     * BuyFlowDataEvent handler.
     */
    @AfterExtras
    public void afterExtra() {
        String token = ACache.get(this).getAsString("token");
        BuyFlowDataModel.getFlowInfo(good_id, token);
    }

    @Click(R.id.minusTV)
    public void decClick() {
        int num = Integer.parseInt(numET.getText().toString());
        // Keeps the count at least 1: 3 becomes 2, and 1 stays 1.
        if (num - 1 <= 0) {
            num = 1;
        } else {
            num--;
        }
        numET.setText(num + "");
    }

    @Click(R.id.addTV)
    public void addClick() {
        int num = Integer.parseInt(numET.getText().toString());
        num++;
        // Setting the text fires the watcher, which applies the buymax cap and refreshes the
        // total.
        numET.setText(num + "");
    }

    @Click(R.id.nextBtn)
    public void nextClick() {
        Intent intent = new Intent(this, SignupContactActivity_.class);
        intent.putExtra("good_id", good_id);
        intent.putExtra("model", model);
        intent.putExtra("sell_index", sell_index);
        intent.putExtra("num", numET.getText().toString());
        startActivity(intent);
    }

    private void quantity(int num) {
        // With buymax "5" and a count of 7, the field is reset to 5. That setText re-enters the
        // watcher with 5, which is not over the cap, so the nested call returns. The lines after
        // it then show the max-reached message.
        if (!buymax.equals("") && num > Integer.parseInt(buymax)) {
            num = Integer.parseInt(buymax);
            numET.setText(num + "");
            limitsTV.setVisibility(View.VISIBLE);
            limitsTV.setText("已达到最大限报数量");
        } else if (flowInfo.optInt("limits") != 0) {
            limitsTV.setVisibility(View.VISIBLE);
            limitsTV.setText(limits);
        } else {
            limitsTV.setVisibility(View.GONE);
            limitsTV.setText("");
        }
        // Total is count times the numeric price of the chosen form. For example, a price of
        // "12.5" and a count of 3 gives 37.5, shown as "￥ 37.50". A total of exactly 0 shows the
        // free label instead.
        double price = Double.parseDouble(flowInfo.optJson("sell_forms").optJson(Integer.parseInt(sell_index)).optString("price"));
        double total = num * price;
        String s = total == 0 ? "免费" : String.format("￥ %.2f", total);
        totalTV.setText(s);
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
            // An emptied field is reset to 1. The setText re-enters this watcher with "1" before
            // quantity runs here.
            if (s.toString().equals("")) {
                num = 1;
                numET.setText(num + "");
            } else {
                num = Integer.parseInt(s.toString());
            }
            quantity(num);
        }
    };


}
