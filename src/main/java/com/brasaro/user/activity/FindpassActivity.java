/*
 * Password-recovery screen: the user enters an 11-digit phone number, requests an SMS code, then
 * submits the code with a new password. Tapping the code button sends the number to
 * FindpassDataModel.getTelCheck. The FindpassTelDataEvent reply either starts a 60-second
 * countdown and requests the SMS code, or sets type to 1 so later commits are refused. Commit
 * submits the code to the SMS SDK, whose callback arrives on a background thread and is forwarded
 * to handler on the main thread. A successful submission calls FindpassDataModel.getUpdatepass,
 * and the FindpassDataEvent reply shows the server message and closes the screen on code 200. The
 * SMS callback is registered in afterViews and unregistered in onDestroy.
 */
package com.brasaro.user.activity;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.FindpassDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FindpassDataEvent;
import com.brasaro.user.event.FindpassTelDataEvent;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_findpass)
public class FindpassActivity extends ToolBarBaseActivity {
    @ViewById(R.id.findpass_tel)
    protected EditText findpass_tel;
    @ViewById(R.id.findpass_password)
    protected EditText findpass_password;
    @ViewById(R.id.findpass_code)
    protected EditText findpass_code;
    @ViewById(R.id.findpass_code_button)
    protected TextView findpass_code_button;
    @ViewById(R.id.findpass_commit_button)
    protected Button findpass_commit_button;


    /**
     * 0 means the number passed the server check, and is also the starting value. 1 means the
     * check failed. Commit proceeds only while this is 0.
     */
    protected int type = 0;

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.findpass_toolbar);
        toolbar.setTitle("找回密码");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts disabled until the watcher below sees exactly 11 characters.
        findpass_code_button.setClickable(false);
        findpass_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Comparing the label keeps the watcher from touching the button while a countdown
                // shows its own text. For example, typing the 11th digit during a countdown
                // changes nothing; onFinish re-checks the length instead.
                if (s.length() < 11 && findpass_code_button.getText().toString().equals("获取验证码")) {
                    findpass_code_button.setTextColor(getResources().getColor(R.color.hui));
                    findpass_code_button.setClickable(false);
                } else if (s.length() == 11 && findpass_code_button.getText().toString().equals("获取验证码")) {
                    findpass_code_button.setTextColor(getResources().getColor(R.color.order_btn));
                    findpass_code_button.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            public void onEvent(FindpassDataEvent dataevent) {
                Toast.makeText(FindpassActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                // meta.code is compared as the string "200" here but read as an int in the
                // phone-check handler. Any other code leaves the form open after the toast.
                if (dataevent.data.optJson("meta").optString("code").equals("200")) {
                    finish();
                }
            }
        }).tryToRegisterIfNot();
        smsEventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // afterEvent会在子线程被调用，因此如果后续有UI相关操作，需要将数据发送到UI线程
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler); //注册短信回调
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(FindpassTelDataEvent dataevent) {
                // A non-200 reply re-enables and restyles the commit button. type 1 then makes a
                // commit tap show the unregistered-number toast instead of submitting.
                if (dataevent.data.optJson("meta").optInt("code") != 200) {
                    Toast.makeText(FindpassActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();


                    findpass_commit_button.setClickable(true);
                    findpass_commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));

                    type = 1;
                } else {
                    //获取验证码
                    showtime();
                    type = 0;
                    SMSSDK.getVerificationCode("86", findpass_tel.getText().toString());
                }
            }
        }).tryToRegisterIfNot();
    }

    @Click({R.id.findpass_code_button, R.id.findpass_commit_button})
    public void click(View v) {
        // Both buttons share these phone checks: empty first, then any length other than 11. Only
        // the code button also applies the Utils.isMobileNO format check.
        if (findpass_tel.getText().length() == 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();

        } else if (findpass_tel.getText().length() != 11) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        } else {
            switch (v.getId()) {
                case R.id.findpass_code_button:
                    if (Utils.isMobileNO(findpass_tel.getText().toString())) {
                        FindpassDataModel.getTelCheck(findpass_tel.getText().toString());
                    } else {
                        Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();

                    }
                    break;
                case R.id.findpass_commit_button:
                    if (type == 0) {
                        //验证后 去更改密码
                        if (findpass_code.getText().toString().equals("")) {
                            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                        } else if (findpass_password.getText().length() < 8 || findpass_password.getText().length() > 16) {
                            Toast.makeText(this, "密码位数不正确：8~16位", Toast.LENGTH_SHORT).show();
                        } else {
                            // Commit stays disabled while the code is being verified. handler
                            // re-enables it on an error result; success moves on to the password
                            // update.
                            findpass_commit_button.setClickable(false);
                            findpass_commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hui_shape));
                            SMSSDK.submitVerificationCode("86", findpass_tel.getText().toString(), findpass_code.getText().toString());
                        }
                    } else {
                        //手机号校验未通过
                        Toast.makeText(this, "该手机号未注册或手机号错误", Toast.LENGTH_SHORT).show();

                    }

                    break;
            }
        }
    }


    private void showtime() {
        // 60000 ms in total with 1000 ms ticks, so the label updates about once a second. Each
        // tick also re-applies the disabled state.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                findpass_code_button.setText("重新发送(" + Utils.formatDuring(millisUntilFinished) + ")");
                findpass_code_button.setTextColor(getResources().getColor(R.color.font_333));
                findpass_code_button.setClickable(false);
            }

            @Override
            public void onFinish() {
                // Restoring this exact label lets the watcher's label check pass again. The button
                // is enabled only if the number currently in the field is 11 characters long.
                findpass_code_button.setText("获取验证码");
                if (findpass_tel.getText().length() == 11) {
                    findpass_code_button.setTextColor(getResources().getColor(R.color.order_btn));
                    findpass_code_button.setClickable(true);
                } else {
                    findpass_code_button.setTextColor(getResources().getColor(R.color.hui));
                    findpass_code_button.setClickable(false);
                }
            }
        }.start();
    }
    //短信sdk
    EventHandler smsEventHandler = null;
    // handler
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // 操作完成
            if (result == SMSSDK.RESULT_COMPLETE) {
                // 提交验证码成功
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //修改密码

                    FindpassDataModel.getUpdatepass(findpass_tel.getText().toString(), findpass_password.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "验证码已经发送,有效期5分钟", Toast.LENGTH_SHORT).show();
                }
            } else {
                // On failure, data is treated as a Throwable whose message is JSON. A non-empty
                // detail field is reported as a wrong code and ends handling here. If parsing
                // throws or detail is empty, the exception is logged and the generic network-error
                // string is shown instead.
                JSONObject object = null;
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");//错误描述
                    if (!TextUtils.isEmpty(des)) {
                        Toast.makeText(FindpassActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();

                        findpass_commit_button.setClickable(true);
                        findpass_commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));


                        return;
                    }
                } catch (Exception e) {
                    SMSLog.getInstance().w(e);
                }
                int resId = com.mob.tools.utils.R.getStringRes(FindpassActivity.this, "smssdk_network_error");
                // Only a positive resource id shows the toast and re-enables commit; otherwise the
                // button stays disabled.
                if (resId > 0) {
                    Toast.makeText(FindpassActivity.this, resId, Toast.LENGTH_SHORT).show();
                    findpass_commit_button.setClickable(true);
                    findpass_commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in afterViews so the SMS SDK stops calling into this destroyed
        // activity.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }
}
