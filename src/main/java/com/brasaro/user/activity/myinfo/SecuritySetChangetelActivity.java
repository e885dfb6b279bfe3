/*
 * Lets the user bind a new phone number using two server round trips around an SMS verification. A
 * valid 11-character number is first sent to the server through getChecktel. A 200 reply starts a
 * 60-second countdown on the send button and asks SMSSDK to text a code; any other reply sets type
 * so that submission is refused. SMSSDK callbacks are forwarded into handler, which on a verified
 * code calls getChangetel with the cached token, and the SecuritySetChangetelDataEvent reply opens
 * MainActivity_ when its meta code is "200".
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.SecuritySetMessageDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SecuritySetChangetelDataEvent;
import com.brasaro.user.event.SecuritySetChecktelDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 修改手机号界面
 *
 */
@EActivity(R.layout.activity_securityset_changetel)
public class SecuritySetChangetelActivity extends ToolBarBaseActivity {
    /**
     * Send button whose label text also acts as state: the text watcher only changes the button
     * while it reads 获取验证码, so a running countdown is left untouched.
     */
    @ViewById(R.id.me_securityset_button)
    protected TextView code_button;
    @ViewById(R.id.me_securityset_newtel)
    public TextView newtel;
    @ViewById(R.id.me_securityset_icode)
    public TextView icode;
    /**
     * Result of the latest number check: 0 lets submit proceed, and 1, set when the check reply's
     * meta code is not 200, makes submit show the already-registered message instead. It starts at
     * 0, so submit is not blocked before any check has run.
     */
    public int type = 0;
    /**
     * Cache holding the login token that is read when the check request is sent.
     */
    ACache mCache = ACache.get(BrasaroApplication.getInstance());
    EventHandler eh;
    /**
     * Countdown started by showtime; a new one is created after every successful check.
     */
    private CountDownTimer mc;
    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that creates the activity and runs its messages there. eh posts every
     * SMSSDK callback here, so the toasts and the follow-up request run on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // arg1 carries the SDK event, arg2 the result and obj the payload, as packed in
            // eh.afterEvent.
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            if (result == SMSSDK.RESULT_COMPLETE) {
                //回调完成
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //提交验证码成功,验证通过
                    String token = ACache.get(getApplication()).getAsString("token");
                    // The number is read from the field at this moment, so the value bound is
                    // whatever the field holds when the code is verified.
                    SecuritySetMessageDataModel.getChangetel(newtel.getText().toString(), token);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送,有效期5分钟", Toast.LENGTH_SHORT).show();
                }

            } else {
                //回调失败
                try {
                    ((Throwable) data).printStackTrace();
                    // On failure the payload is treated as a Throwable whose message is JSON. A
                    // non-Throwable payload or a non-JSON message throws here, is caught below and
                    // leads to the generic network-error toast.
                    Throwable throwable = (Throwable) data;

                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");//错误描述
                    // A non-empty detail is shown on its own, and the return skips the generic
                    // toast; an empty or missing one falls through to it.
                    if (!TextUtils.isEmpty(des)) {
                        Toast.makeText(SecuritySetChangetelActivity.this, des, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    SMSLog.getInstance().w(e);
                }
                // Looks up the string resource by name at run time. A result of 0 means no such
                // resource exists, and then nothing is shown.
                int resId = com.mob.tools.utils.R.getStringRes(SecuritySetChangetelActivity.this, "smssdk_network_error");
                if (resId > 0) {
                    Toast.makeText(SecuritySetChangetelActivity.this, resId,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);//获得ToolBar对象
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "绑定新手机", this);
        //设置不可点击
        code_button.setClickable(false);
        // Keeps the send button's look in step with the number's length while no countdown is
        // running. For example, after ten characters the button is hui-coloured and unclickable,
        // and the eleventh makes it order_btn and clickable. A twelfth matches neither branch, so
        // the button stays clickable and the length check in click rejects the number.
        newtel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() < 11 && code_button.getText().toString().equals("获取验证码")) {
                    code_button.setTextColor(SecuritySetChangetelActivity.this.getResources().getColor(R.color.hui));
                    code_button.setClickable(false);
                } else if (s.length() == 11 && code_button.getText().toString().equals("获取验证码")) {
                    code_button.setTextColor(SecuritySetChangetelActivity.this.getResources().getColor(R.color.order_btn));
                    code_button.setClickable(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Bridges SMSSDK callbacks into handler by packing event, result and data into a Message.
        // It is registered right after this and unregistered in onDestroy.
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
        // Reply to the getChecktel request sent from click. Only a meta code of 200 starts the
        // countdown and the SMS request, so a rejected number never receives a code.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(final SecuritySetChecktelDataEvent dataevent) {
                if (dataevent.data.optJson("meta").optInt("code") != 200) {
                    Toast.makeText(SecuritySetChangetelActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                    type = 1;
                } else {
                    type = 0;
                    //倒计时启动
                    showtime();
                    // The countdown has already started, so the button is disabled before the SMS
                    // request goes out; the sent confirmation arrives later through handler.
                    SMSSDK.getVerificationCode("86", newtel.getText().toString());
                }
            }
        }).tryToRegisterIfNot();
        // Reply to getChangetel. Its message is always shown, and only a code of "200", compared
        // as a string, moves on to MainActivity_.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(final SecuritySetChangetelDataEvent dataevent) {
                Toast.makeText(SecuritySetChangetelActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                if (dataevent.data.optJson("meta").optString("code").equals("200")) {
                    startActivity(new Intent(SecuritySetChangetelActivity.this, MainActivity_.class));
                }

            }
        }).tryToRegisterIfNot();
    }


    /**
     * Handles both the send and submit buttons. Send only issues the server check; the SMS code
     * itself is requested from the check reply. Submit needs a non-empty 11-character number that
     * passes Utils.isMobileNO, type 0 and a non-empty code before it asks SMSSDK to verify the
     * code.
     */
    @Click({R.id.me_securityset_button, R.id.me_securityset_submit})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.me_securityset_button:
                // Length is checked first, then format through Utils.isMobileNO; both failures
                // show the same prompt.
                if (newtel.getText().toString().length() == 11) {
                    if (Utils.isMobileNO(newtel.getText().toString())) {
                        String token = mCache.getAsString("token");
                        SecuritySetMessageDataModel.getChecktel(newtel.getText().toString(), token);
                    } else {
                        Toast.makeText(SecuritySetChangetelActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SecuritySetChangetelActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.me_securityset_submit:
                if (newtel.getText().toString().equals("")) {
                    Toast.makeText(SecuritySetChangetelActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (newtel.getText().toString().length() == 11) {
                        if (Utils.isMobileNO(newtel.getText().toString())) {
                            // type comes from the latest check reply, set in the
                            // SecuritySetChecktelDataEvent handler.
                            if (type == 0) {
                                if (icode.getText().toString().equals("")) {
                                    Toast.makeText(SecuritySetChangetelActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                                } else {
                                    //进行验证码检验
                                    SMSSDK.submitVerificationCode("86", newtel.getText().toString(), icode.getText().toString());
                                }
                            } else {
                                Toast.makeText(SecuritySetChangetelActivity.this, "该手机号已注册或手机号错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(SecuritySetChangetelActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs a 60-second countdown (1000 * 60 ms) that ticks once per second. Each tick shows the
     * remaining time via Utils.formatDuring and keeps the button font_333 and unclickable. On
     * finish the label returns to 获取验证码, and the button is enabled again only if the field still
     * holds 11 characters.
     */
    private void showtime() {
        mc = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                code_button.setText("重新发送" + "(" + Utils.formatDuring(millisUntilFinished) + ")");
                code_button.setTextColor(SecuritySetChangetelActivity.this.getResources().getColor(R.color.font_333));
                code_button.setClickable(false);


            }

            @Override
            public void onFinish() {
                code_button.setText("获取验证码");
                // The field is checked again here because the watcher ignored length changes while
                // the label showed the countdown.
                if (newtel.getText().length() == 11) {
                    code_button.setTextColor(SecuritySetChangetelActivity.this.getResources().getColor(R.color.order_btn));
                    code_button.setClickable(true);
                } else {
                    code_button.setTextColor(SecuritySetChangetelActivity.this.getResources().getColor(R.color.hui));
                    code_button.setClickable(false);
                }


            }
        }.start();
    }

    /**
     * Unregisters eh so SMSSDK stops delivering callbacks to this activity's handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eh);
    }


}
