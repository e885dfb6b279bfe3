/*
 * Confirms the user can receive SMS at the number already on record before letting them change it.
 * The number cached under "tel" is shown masked and kept in reltel. The send button starts a
 * 60-second countdown and asks SMSSDK to text a code to that number, and submit passes the typed
 * code back to SMSSDK. Callbacks reach handler through eh, and a verified code opens
 * SecuritySetChangetelActivity_, where the new number is entered.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 验证手机号界面
 *
 */
@EActivity(R.layout.activity_securityset_checktel)
public class SecuritySetChecktelActivity extends ToolBarBaseActivity {
    @ViewById(R.id.me_securityset_tel)
    public TextView tel;
    @ViewById(R.id.me_securityset_button)
    public TextView button;
    @ViewById(R.id.me_securityset_icode)
    public TextView icode;
    /**
     * Unmasked number taken from the cache in afterViews; every SMS request and verification uses
     * this value, not the masked text on screen.
     */
    public String reltel;
    EventHandler eh;
    private CountDownTimer mc;
    /**
     * Runs on the thread that constructed the activity. It toasts the sent confirmation, and on
     * failure shows the JSON detail or falls back to the named network-error string.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
            if (result == SMSSDK.RESULT_COMPLETE) {
                //回调完成
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    //提交验证码成功,验证通过
                    Intent intent = new Intent(SecuritySetChecktelActivity.this, SecuritySetChangetelActivity_.class);
                    // No finish call follows, so this screen stays on the back stack beneath the
                    // change-number screen.
                    startActivity(intent);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功
                    Toast.makeText(getApplicationContext(), "验证码已经发送,有效期5分钟", Toast.LENGTH_SHORT).show();
                }
            } else {
                //回调失败
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;

                    // A payload that is not a Throwable, or a message that is not JSON, throws
                    // here and is caught below, ending in the generic toast.
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");//错误描述
                    if (!TextUtils.isEmpty(des)) {
                        Toast.makeText(SecuritySetChecktelActivity.this, des, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    SMSLog.getInstance().w(e);
                }
                int resId = com.mob.tools.utils.R.getStringRes(SecuritySetChecktelActivity.this, "smssdk_network_error");
                if (resId > 0) {
                    Toast.makeText(SecuritySetChecktelActivity.this, resId,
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
        Utils.toolBarUtil(toolbar, "验证手机", this);
        ACache mCache = ACache.get(getApplication());
        mCache.getAsString("tel");
        // The cached number must be at least 11 characters, or substring throws. For example,
        // 12345678901 becomes 123 + **** + 8901, hiding the characters at indexes 3 to 6.
        String str = mCache.getAsString("tel");
        String stra = str.substring(0, 3);
        String strb = str.substring(7, 11);
        tel.setText(stra + "****" + strb);
        reltel = str;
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
     * Starts the countdown before the request so the button is disabled at once; no server check
     * runs first on this screen.
     */
    @Click(R.id.me_securityset_button)
    public void click(View v) {
        showtime();
        SMSSDK.getVerificationCode("86", reltel);

    }

    /**
     * Only an empty code is rejected locally. Any other text is sent to SMSSDK, and the outcome
     * arrives in handler.
     */
    @Click(R.id.me_securityset_submit)
    public void submit(View v) {
        if (icode.getText().toString().equals("")) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            //进行验证码检验
            SMSSDK.submitVerificationCode("86", reltel, icode.getText().toString());
        }
    }

    /**
     * A 60-second countdown with one-second ticks. On finish the button is enabled again only when
     * reltel is exactly 11 characters long.
     */
    private void showtime() {
        mc = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText("重新发送" + "(" + Utils.formatDuring(millisUntilFinished) + ")");
                button.setTextColor(SecuritySetChecktelActivity.this.getResources().getColor(R.color.font_333));
                button.setClickable(false);


            }

            @Override
            public void onFinish() {
                button.setText("获取验证码");
                if (reltel.length() == 11) {
                    button.setTextColor(SecuritySetChecktelActivity.this.getResources().getColor(R.color.order_btn));
                    button.setClickable(true);
                } else {
                    button.setTextColor(SecuritySetChecktelActivity.this.getResources().getColor(R.color.hui));
                    button.setClickable(false);
                }


            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eh);
        if (mc != null) {
            mc.cancel(); // the countdown ends with the screen
        }
    }


}
