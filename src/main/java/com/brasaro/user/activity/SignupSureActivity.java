/*
 * Shows an order summary for confirmation and submits the signup. When extras are injected, it
 * requests the summary for the goods, sell index, quantity and model. The SignupSureDataEvent
 * reply is stored and rendered beside the contact name and tel passed in as extras. Pressing next
 * shows a wait dialog, binds a handler for SignupSaveDataEvent and then sends the save request.
 * Depending on the reply code, it goes to the orders list, back to the goods detail, or shows a
 * toast.
 */
package com.brasaro.user.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.SignupSaveDataModel;
import com.brasaro.user.datamodel.SignupSureDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SignupSaveDataEvent;
import com.brasaro.user.event.SignupSureDataEvent;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.WaitDialogUtil;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_signup_sure)
public class SignupSureActivity extends ToolBarBaseActivity {

    /**
     * All six extras come from SignupContactActivity. The first four identify what is bought and
     * go with both requests; name and tel go only with the save.
     */
    @Extra
    String good_id;

    @Extra
    String sell_index;

    @Extra
    String num;

    @Extra
    String model;

    @Extra
    String name;

    @Extra
    String tel;

    @ViewById
    protected TextView goodsnameTV;

    @ViewById
    protected TextView salerTV;

    @ViewById
    protected TextView teacherTV;

    @ViewById
    protected TextView priceTV;

    @ViewById
    protected TextView numTV;

    @ViewById
    protected TextView totalTV;

    @ViewById
    protected TextView nameTV;

    @ViewById
    protected TextView telTV;

    @ViewById
    protected TextView teacher_text;

    /**
     * Data object of the summary reply; null until the first SignupSureDataEvent arrives.
     */
    private JsonData sureInfo;

    @AfterViews
    public void afterView() {
        AddActivityUtil.addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sure_toolbar);
        toolbar.setTitle("报名确认");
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
            public void onEvent(SignupSureDataEvent event) {
                sureInfo = event.data.optJson("data");
                showSureInfo();
            }
        }).tryToRegisterIfNot();
    }

    private void showSureInfo() {
        // The contact shown is the one chosen on the previous screen, not anything from the server
        // reply.
        nameTV.setText(name);
        telTV.setText(tel);
        salerTV.setText(sureInfo.optString("saler"));
        goodsnameTV.setText(sureInfo.optString("name"));
        // The teacher row is made visible only when the reply has a non-empty teacher; otherwise
        // it keeps the visibility the layout gives it.
        if(!sureInfo.optString("teacher").equals("")){
            teacher_text.setVisibility(View.VISIBLE);
            teacherTV.setVisibility(View.VISIBLE);
            teacherTV.setText(sureInfo.optString("teacher"));
        }
        // Price and total use the server's preformatted string fields rather than being computed
        // here from price and num.
        priceTV.setText(sureInfo.optString("strprice"));
        numTV.setText(sureInfo.optString("num"));
        totalTV.setText(sureInfo.optString("strtotal"));
    }

    @AfterExtras
    public void afterExtra() {
        SignupSureDataModel.getSureInfo(good_id, sell_index, num, model);
    }

    @Click(R.id.btn_next)
    public void nextClick(){

        WaitDialogUtil.showDialog(this);

        // The handler is bound before the save request goes out, so the reply event has a
        // listener. Each branch closes the wait dialog first.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(SignupSaveDataEvent event) {
                JsonData res = event.data.optJson("meta");
                if(res.optInt("code") == 200) {
                    WaitDialogUtil.dissMiss();
                    Toast.makeText(SignupSureActivity.this, "报名成功！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SignupSureActivity.this, MyOrdersActivity_.class);
                    intent.putExtra("tag_back", false);
                    startActivity(intent);
                } else if(res.optInt("code") == 400) {
                    WaitDialogUtil.dissMiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignupSureActivity.this);
                    builder.setMessage("购买数量超过了剩余名额，请重新购买！");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(SignupSureActivity.this, GoodsDetailActivity_.class);
                            intent.putExtra("good_id", good_id);
                            startActivity(intent);
                        }
                    });
                    builder.create().show();
                } else {
                    WaitDialogUtil.dissMiss();
                    Toast.makeText(SignupSureActivity.this, res.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }).tryToRegisterIfNot();


        SignupSaveDataModel.getSaveInfo(good_id,sell_index,num,model,name,tel);
    }
}
