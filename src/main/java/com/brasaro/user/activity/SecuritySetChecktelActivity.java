/*
 * Confirms the currently bound number before the user moves on to bind a new one. On view setup it
 * requests the profile through MeDataModel.getMe with the cached token, and the reply stores the
 * full number in reltel and shows it masked. The first button has SMSSDK send a code to reltel and
 * the send button submits the typed code. SMSSDK results travel through a local EventHandler into
 * handler, which opens SecuritySetChangetelActivity_ after a successful submission.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.MeDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MeDataEvent;
import com.brasaro.user.util.ACache;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_securityset_checktel)
public class SecuritySetChecktelActivity extends ToolBarBaseActivity {
    @ViewById(R.id.me_securityset_icode)
    public TextView icode;
    @ViewById(R.id.me_securityset_tel)
    public TextView tel;
    /**
     * Full bound number from the profile reply. It stays null until a MeDataEvent with meta code
     * "200" arrives, and both SMS calls use it.
     */
    public String reltel;
    @ViewById(R.id.me_securityset_button)
    public TextView button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.checktel_toolbar);
        // 设置toolbar标题
        toolbar.setTitle("验证手机");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        // 设置返回按钮响应
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MeDataEvent medataevent) {
                final JsonData jsonData = medataevent.data.optJson("data");
                // Only a "200" reply updates the screen; any other code leaves tel and reltel
                // unchanged.
                if (medataevent.data.optJson("meta").optString("code").equals("200")) {
                    reltel=jsonData.optString("tel").toString();
                    // Masks the middle four characters by keeping indexes 0–2 and 7–10, so
                    // "ABCDEFGHIJK" becomes "ABC****HIJK"; substring(7, 11) needs at least 11
                    // characters.
                    String num = jsonData.optString("tel").substring(0, 3) + "****" + jsonData.optString("tel").substring(7, 11);
                    tel.setText("手机号：" + num);

                }
            }
        }).tryToRegisterIfNot();
        String token = ACache.get(getApplication()).getAsString("token");
        MeDataModel.getMe(token);


        // eh is local, so no reference to it outlives this method. It forwards each SMSSDK
        // callback as a Message so that handleMessage runs on handler's thread.
        EventHandler eh = new EventHandler() {
            @Override

            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);

            }
        };
        SMSSDK.registerEventHandler(eh);

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            // A completed submission goes straight to the new-number screen without a backend
            // call, while a completed code request only toasts.
            if (result == SMSSDK.RESULT_COMPLETE) {
                //短信操作成功后
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
                    Intent intent=new Intent();
                    intent.setClass(SecuritySetChecktelActivity.this,SecuritySetChangetelActivity_.class);
                    startActivity(intent);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                }
            } else {
                // For a non-complete result, data is cast to Throwable and its message parsed as
                // JSON. A non-empty detail is shown and the method returns; otherwise the generic
                // network error resource is shown if it resolves to a positive id.
                try {
                    ((Throwable) data).printStackTrace();
                    //错误代码说明
                    Throwable throwable = (Throwable) data;
                    //解析错误信息
                    JSONObject object = new JSONObject(throwable.getMessage());
                    //获取错误详细描述信息字串
                    String des = object.optString("detail");
                    if (!TextUtils.isEmpty(des)) {
                        Toast.makeText(SecuritySetChecktelActivity.this, des, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } catch (Exception e) {
                    SMSLog.getInstance().w(e);
                }
                int resId = com.mob.tools.utils.R.getStringRes(SecuritySetChecktelActivity.this, "smssdk_network_error");
                if (resId > 0) {
                    Toast.makeText(SecuritySetChecktelActivity.this, resId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Requests an SMS code for reltel, the number loaded from the profile, not for anything typed
     * on screen.
     */
    @Click(R.id.me_securityset_button)
    public void click(View v) {
        SMSSDK.getVerificationCode("86", reltel);
    }
    @Click(R.id.me_securityset_send)
    public void submit(View v){
        // Refuses an empty code; otherwise the result arrives asynchronously in handler.
        if (icode.getText().toString().equals("")) {
            Toast.makeText(SecuritySetChecktelActivity.this, "请输入验证码",
                    Toast.LENGTH_SHORT).show();
        } else
            SMSSDK.submitVerificationCode("86", reltel, icode.getText()
                    .toString());
    }

    /**
     * Removes every SMSSDK event handler at once, since this screen keeps no reference to its own.
     */
    @Override
    protected void onDestroy() {//销毁短信验证
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
    }
}
