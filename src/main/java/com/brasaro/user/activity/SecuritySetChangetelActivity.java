/*
 * Binds a new phone number in two steps. The first button asks the backend through getChecktel
 * whether the typed number may be used; on code 200 it records type 0 and has SMSSDK send a
 * verification code, and otherwise type 1 blocks submission. The send button passes the typed code
 * to SMSSDK. SMSSDK results come back through eh into handler, and a successful code submission
 * triggers getChangetel with the new number and the cached token; a 200 reply to that returns to
 * MainActivity_. eh is kept as a field so onDestroy can unregister exactly this handler.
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
import com.brasaro.user.datamodel.SecuritySetMessageDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SecuritySetChangetelDataEvent;
import com.brasaro.user.event.SecuritySetChecktelDataEvent;
import com.brasaro.user.util.ACache;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_securityset_changetel)
public class SecuritySetChangetelActivity extends ToolBarBaseActivity {
    @ViewById(R.id.me_securityset_newtel)
    public TextView newtel;
    @ViewById(R.id.me_securityset_icode)
    public TextView icode;
    /**
     * Starts at 0 and changes only when a SecuritySetChecktelDataEvent arrives, so the send
     * button's gate also passes before any check has been run.
     */
    public int type = 0;//检查手机号通过时设0，未通过时设1；只有为0时才能提交验证码
    private EventHandler eh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.changetel_toolbar);
        // 设置toolbar标题
        toolbar.setTitle("绑定新手机");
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
        // SMSSDK reports results through afterEvent. Packing event, result and data into a Message
        // and posting it to handler moves all toasts and follow-up requests onto handler's thread.
        eh = new EventHandler() {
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

    /**
     * Created as a field with the no-argument constructor, so it is tied to the looper of the
     * thread that builds the activity, which is the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            // Only RESULT_COMPLETE counts as success. Any other result treats data as the
            // Throwable that SMSSDK reported.
            if (result == SMSSDK.RESULT_COMPLETE) {
                //短信操作成功后
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
                    Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
                    // The change request is sent only after SMSSDK confirms the code, and its
                    // reply handler is registered first. Every reply shows its message, but only
                    // meta code "200" navigates away.
                    EventCenter.bindContainerAndHandler(SecuritySetChangetelActivity.this, new BmSimpleEventHandler() {
                        public void onEvent(SecuritySetChangetelDataEvent dataevent) {
                            Toast.makeText(SecuritySetChangetelActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                            if (dataevent.data.optJson("meta").optString("code").equals("200")) {
                                Intent intent = new Intent();
                                intent.setClass(SecuritySetChangetelActivity.this, MainActivity_.class);
                                startActivity(intent);
                            }
                        }
                    }).tryToRegisterIfNot();
                    String token1 = ACache.get(getApplication()).getAsString("token");
                    SecuritySetMessageDataModel.getChangetel(newtel.getText().toString(), token1);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The failure message is expected to be JSON. A non-empty detail is shown and the
                // method returns early; if parsing throws or detail is empty, control falls
                // through to the generic network error string.
                try {
                    ((Throwable) data).printStackTrace();
                    //错误代码说明
                    Throwable throwable = (Throwable) data;
                    //解析错误信息
                    JSONObject object = new JSONObject(throwable.getMessage());
                    //获取错误详细描述信息字串
                    String des = object.optString("detail");
                    if (!TextUtils.isEmpty(des)) {
                        Toast.makeText(SecuritySetChangetelActivity.this, des, Toast.LENGTH_SHORT) .show();
                        return;
                    }
                } catch (Exception e) {
                    SMSLog.getInstance().w(e);
                }
                // The string resource is looked up by name at runtime, and the toast appears only
                // when a positive id comes back.
                int resId = com.mob.tools.utils.R.getStringRes(SecuritySetChangetelActivity.this, "smssdk_network_error");
                if (resId > 0) {
                    Toast.makeText(SecuritySetChangetelActivity.this, resId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Click({R.id.me_securityset_button, R.id.me_securityset_send})
    public void click(View v) {
        final ACache mCache = ACache.get(getApplication());
        switch (v.getId()) {
            case R.id.me_securityset_button:
                // Validation only counts characters: a 10-character entry toasts, while any 11
                // characters go on to the server check.
                if (newtel.getText().toString().length()==11){
                    EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
                        public void onEvent(SecuritySetChecktelDataEvent dataevent) {
                            Toast.makeText(SecuritySetChangetelActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                            if (dataevent.data.optJson("meta").optInt("code")!=200){
                                type=1;//手机号已注册或手机号错误
                            }else{
                                type=0;
                                // The SMS is requested only after the backend answers with code
                                // 200, so a rejected number never triggers a code request.
                                SMSSDK.getVerificationCode("86", newtel.getText().toString());
                            }
                        }
                    }).tryToRegisterIfNot();
                    String token = mCache.getAsString("token");
                    SecuritySetMessageDataModel.getChecktel(newtel.getText().toString(),token);
                }else{
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();;
                }
                break;
            // Send button. It requires a non-empty number of exactly 11 characters, then type 0,
            // then a non-empty code, checked in that order, before submitting; the result arrives
            // in handler.
            default://即发送按钮
                if (newtel.getText().toString().equals("")){
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();;
                }else if (newtel.getText().toString().length()==11){
                    if (type == 0) {
                        if (icode.getText().toString().equals("")){
                            Toast.makeText(this, "请输入验证码",
                                    Toast.LENGTH_SHORT).show();
                        }else
                            SMSSDK.submitVerificationCode("86", newtel.getText().toString(), icode.getText().toString());
                    } else {
                        Toast.makeText(this, "该手机号已注册或手机号错误",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();;
                }

        }
    }

    /**
     * Unregisters only eh, the handler registered in afterViews.
     */
    @Override
    protected void onDestroy() {//销毁短信验证
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eh);
    }
}
