/*
 * Runs SMS-code login: once an 11-digit phone number is typed, the user can request a code, then
 * submit it for checking. The SMS SDK reports results through `eventHandler` on a background
 * thread, and `handler` moves them to the main thread. A verified code calls
 * `LoginTellDataModel.getLogin`, whose reply comes back as a `LoginTellDataEvent`. On a "200"
 * reply, the handler saves the user code in preferences and logs in to the chat server with
 * credentials from that reply. A successful chat login posts `ImLoginEvent` and closes the screen.
 * The SMS handler registered in `afterViews` must be unregistered in `onDestroy`.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.datamodel.LoginTellDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.ImLoginEvent;
import com.brasaro.user.event.LoginTellDataEvent;
import com.brasaro.user.util.Utils;
import com.brasaro.user.util.WaitDialogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_tellogin)
public class LoginTellActivity extends ToolBarBaseActivity {
    @ViewById(R.id.tell_login_username)
    public TextView username;

    @ViewById(R.id.tell_login_code)
    public TextView tell_login_code;

    @ViewById(R.id.tell_login_submit)
    public Button tell_login_submit;

    @ViewById(R.id.tell_code)
    public TextView tell_code;

    protected int type = 0;

    /**
     * Filled from the login reply and read later inside the chat-login callback, so they are
     * fields rather than locals.
     */
    String im_name = "";
    String im_psw = "";

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.telllogin_toolbar);
        toolbar.setTitle("短信快捷登录");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The code button starts disabled; only the text watcher below or the countdown's finish
        // can enable it.
        tell_code.setClickable(false);
        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The watcher only acts while the button shows its idle label, so during a
                // countdown the timer keeps control. For example, typing the 11th digit turns the
                // button active, and deleting back to 10 greys it again.
                if (s.length() < 11 && tell_code.getText().toString().equals("获取动态验证码")) {
                    tell_code.setTextColor(getResources().getColor(R.color.hui));
                    tell_code.setClickable(false);
                } else if (s.length() == 11 && tell_code.getText().toString().equals("获取动态验证码")) {
                    tell_code.setTextColor(getResources().getColor(
                            R.color.order_btn));
                    tell_code.setClickable(true);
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

        // 短信登录
        EventCenter.bindContainerAndHandler(this,
                new BmSimpleEventHandler() {

                    @SuppressWarnings("unused")
                    public void onEvent(LoginTellDataEvent event) {
                        WaitDialogUtil.showDialog(LoginTellActivity.this);
                        Toast.makeText(LoginTellActivity.this,
                                event.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                        // Meta code "200" means the server accepted the login. The user's `code`
                        // from `data.user` is saved under key "telcode" in the "tellcode"
                        // preferences.
                        if (event.data.optJson("meta").optString("code").equals("200")) {
                            final SharedPreferences settings = getSharedPreferences("tellcode", MODE_PRIVATE);
                            settings
                                    .edit()
                                    .putString("telcode",
                                            event.data.optJson("data")
                                                    .optJson("user")
                                                    .optString("code"))
                                    .commit();
                            im_name = event.data.optJson("data").optJson("user")
                                    .optString("bamaso_id");
                            // `bamaso_id` and `imima` become the chat login name and password
                            // passed to `EMChatManager.login` just below.
                            im_psw = event.data.optJson("data").optJson("user")
                                    .optString("imima");

                            // 登陆到快聊服务器
                            EMChatManager.getInstance().login(im_name, im_psw,
                                    new EMCallBack() {

                                        @Override
                                        public void onSuccess() {

                                            // Runs when the chat login succeeds, and first keeps
                                            // the credentials on the application singleton.
                                            BrasaroApplication.getInstance()
                                                    .setUserName(im_name);
                                            BrasaroApplication.getInstance()
                                                    .setImPassword(im_psw);

                                            // Both group and conversation loading must succeed. If
                                            // either throws, the chat session is logged out on the
                                            // UI thread, a failure toast is shown, and the
                                            // activity stays open.
                                            try {
                                                // ** 第一次登录或者之前logout后，要重新加载所有的conversation
                                                EMGroupManager
                                                        .getInstance()
                                                        .loadAllGroups();
                                                EMChatManager
                                                        .getInstance()
                                                        .loadAllConversations();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // 取好友或者群聊失败，不让进入主页面
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        DemoHXSDKHelper.getInstance()
                                                                .logout(true,
                                                                        null);
                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                R.string.login_failure_failed,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                                // Returning here skips `ImLoginEvent` and `finish`,
                                                // so no other listener is told the login happened.
                                                return;
                                            }
                                            // 更新当前用户的nickname
                                            // 此方法的作用是在ios离线推送时能够显示用户nick
                                            boolean updatenick = EMChatManager
                                                    .getInstance()
                                                    .updateCurrentUserNick(
                                                            BrasaroApplication.currentUserNick
                                                                    .trim());
                                            // A failed nickname update is only logged and does not
                                            // stop the login.
                                            if (!updatenick) {
                                                Log.e("LoginActivity",
                                                        "update current user nick fail");
                                            }

                                            // Tells other subscribers that the chat login
                                            // finished; then the wait dialog is closed and this
                                            // screen ends.
                                            EventCenter.getInstance().post(
                                                    new ImLoginEvent());
                                            WaitDialogUtil.dissMiss();
                                            finish();

                                        }

                                        @Override
                                        public void onProgress(int progress,
                                                               String status) {
                                        }

                                        @Override
                                        public void onError(int code,
                                                            String message) {
                                            // A chat-login failure closes the screen without
                                            // posting `ImLoginEvent`. It runs via `runOnUiThread`
                                            // because the callback may arrive off the main thread.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    WaitDialogUtil
                                                            .dissMiss();
                                                    finish();
                                                }
                                            });
                                        }

                                    });
                        } else {
                            // On a non-200 reply, the submit button is made usable again so the
                            // user can retry.
                            tell_login_submit.setClickable(true);
                            tell_login_submit.setBackgroundColor(getResources()
                                    .getColor(R.color.login_color));
                            WaitDialogUtil.dissMiss();
                            Toast.makeText(
                                    LoginTellActivity.this,
                                    event.data.optJson("meta").optString(
                                            "message"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                }).tryToRegisterIfNot();
        // `afterEvent` is called by the SDK off the main thread, so it only packs the event type,
        // result and payload into a `Message` for `handler`.
        eventHandler = new EventHandler() {

            public void afterEvent(int event, int result, Object data) {

                // 此处不可直接处理UI线程，处理后续操作需传到主线程中操作
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                // 发送消息，也就是调用handleMessage来处理
                handler.sendMessage(msg);

            }

        };
        // Registered once per `afterViews`; `onDestroy` removes it.
        SMSSDK.registerEventHandler(eventHandler);

    }

    /**
     * Created during activity construction on the main thread, so `handleMessage` runs on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;

            if (result == SMSSDK.RESULT_COMPLETE) {//回调完成
                // Only a completed code submission starts the server login, using the phone number
                // currently in the field; any other completed event is treated as "code sent".
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //提交验证码成功,如果验证成功则会在onResult中走到这里
                    LoginTellDataModel.getLogin(username.getText().toString());
                } else {
                    //获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送,有效期5分钟", Toast.LENGTH_SHORT).show();
                }
            } else {
                //如果失败，则走到这里
                try {
                    // On failure, the payload is treated as a `Throwable` whose message is a JSON
                    // body. A non-empty "detail" means the code was rejected, and the method
                    // returns after re-enabling submit.
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();

                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");//错误描述
                    if (!TextUtils.isEmpty(des)) {
                        Toast.makeText(LoginTellActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
                        tell_login_submit.setClickable(true);
                        tell_login_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));
                        return;
                    }
                } catch (Exception e) {
                    // If the cast or JSON parse fails, the error is logged and handling falls
                    // through to the generic network-error message.
                    SMSLog.getInstance().w(e);
                }

                // The SDK's string resource is looked up by name. The toast and the submit
                // re-enable happen only when the id is greater than 0.
                int resId = com.mob.tools.utils.R.getStringRes(LoginTellActivity.this, "smssdk_network_error");
                if (resId > 0) {
                    Toast.makeText(LoginTellActivity.this, resId, Toast.LENGTH_SHORT).show();
                    tell_login_submit.setClickable(true);
                    tell_login_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));
                }
            }

        }

    };

    EventHandler eventHandler = null;

    /**
     * Both links start the target screen and finish this one. `LoginActivity_` and
     * `RegistActivity_` are the annotation-generated subclasses.
     */
    @Click({R.id.tell_tonumlogin, R.id.text_register})
    public void tell_tonumlogin(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tell_tonumlogin:
                intent.setClass(this, LoginActivity_.class);
                finish();
                break;

            case R.id.text_register:
                intent.setClass(this, RegistActivity_.class);
                finish();
                break;

            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Validation is shared by both buttons: an empty number prompts for input, and a length other
     * than 11 is rejected before any SDK call.
     */
    @Click({R.id.tell_code, R.id.tell_login_submit})
    public void click(View v) {
        if (username.getText().toString().equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (username.getText().length() != 11) {
            Toast.makeText(this, "输入的手机号错误", Toast.LENGTH_SHORT).show();
        } else {
            switch (v.getId()) {
                case R.id.tell_code:
                    // `Utils.isMobileNO` adds a format check on top of the length. The countdown
                    // starts before the request, so the button is locked at once. "86" is the
                    // country code sent with the number.
                    if (Utils.isMobileNO(username.getText().toString())) {
                        showtime();
                        SMSSDK.getVerificationCode("86", username.getText().toString());
                    } else {
                        Toast.makeText(this, "输入的手机号错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tell_login_submit:
                    if (tell_login_code.getText().toString().equals("")) {
                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        // Submit is greyed and disabled until `handler` or the login-reply handler
                        // re-enables it, which blocks double submission while the SDK checks the
                        // code.
                        tell_login_submit.setClickable(false);
                        tell_login_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hui_shape));
                        //提交验证码
                        SMSSDK.submitVerificationCode("86", username.getText().toString(), tell_login_code.getText().toString());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
    }

    private void showtime() {
        // A 60000 ms timer ticking every 1000 ms gives about 60 label updates, each showing the
        // remaining time formatted by `Utils.formatDuring`.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tell_code.setText("重新发送(" + Utils.formatDuring(millisUntilFinished) + ")");
                tell_code.setTextColor(getResources().getColor(R.color.font_333));
                tell_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                // Restoring the idle label re-arms the text watcher's checks. Whether the button
                // becomes active depends on the number's length at that moment.
                tell_code.setText("获取动态验证码");
                if (username.getText().length() == 11) {
                    tell_code.setTextColor(getResources().getColor(R.color.order_btn));
                    tell_code.setClickable(true);
                } else {
                    tell_code.setTextColor(getResources().getColor(R.color.hui));
                    tell_code.setClickable(false);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the SDK from delivering results to this destroyed activity's
        // handler.
        super.onDestroy();
        //反注册事件
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}
