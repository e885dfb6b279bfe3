/*
 * Phone-and-password login screen that signs in to the app server and then to the chat SDK. Submit
 * validates the input, disables itself, shows a wait dialog and calls LoginDataModel.getLogin. On
 * meta code "200", the LoginDataEvent reply stores a preference flag, saves the chat account from
 * the reply in the application object and starts the chat login. Chat success loads local groups
 * and conversations, updates the nickname and posts ImLoginEvent. Chat failure posts
 * ImNoLoginEvent, and both outcomes dismiss the dialog and close the screen. A non-200 reply
 * dismisses the dialog, shows the server message and re-enables submit.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.datamodel.LoginDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.ImLoginEvent;
import com.brasaro.user.event.ImNoLoginEvent;
import com.brasaro.user.event.LoginDataEvent;
import com.brasaro.user.util.Utils;
import com.brasaro.user.util.WaitDialogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_numlogin)
public class LoginActivity extends ToolBarBaseActivity {


    @ViewById(R.id.me_login_username)
    public TextView username;
    @ViewById(R.id.me_login_password)
    public TextView password;
    @ViewById(R.id.me_login_submit)
    public Button me_login_submit;
    @ViewById(R.id.show_pwd_cb)
    public CheckBox show_pwd_cb;

    /**
     * name and psw hold the values last submitted; im_name and im_psw hold the chat account
     * returned by the server.
     */
    public String name = "";
    public String psw = "";
    String im_name = "";
    String im_psw = "";

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);
        toolbar.setTitle("爸妈搜帐号登录");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Switching the input type between plain text and password shows or hides the typed
        // password.
        show_pwd_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示为普通文本
                    password.setInputType(InputType.TYPE_CLASS_TEXT);

                } else {
                    // 显示为密文
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
            }
        });

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            public void onEvent(LoginDataEvent logindataevent) {
                if (logindataevent.data.optJson("meta").optString("code").equals("200")) {

                    //环信登录

                    SharedPreferences setting = getSharedPreferences("tellcode", MODE_PRIVATE);
                    // Sets telcode to "1" in the tellcode preferences. commit() writes
                    // synchronously before the chat login starts.
                    setting.edit().putString("telcode", "1").commit();


                    // bamaso_id and imima from the reply's data object become the chat credentials
                    // and are stored in the application object before login.
                    im_name = logindataevent.data.optJson("data").optString("bamaso_id");
                    im_psw = logindataevent.data.optJson("data").optString("imima");
                    BrasaroApplication.getInstance().setUserName(im_name);
                    BrasaroApplication.getInstance().setImPassword(im_psw);

                    // The error path and the load-failure path put their UI work on the main
                    // thread with runOnUiThread.
                    EMChatManager.getInstance().login(im_name, im_psw, new EMCallBack() {

                        @Override
                        public void onSuccess() {


                            // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                            // ** manually load all local groups and
                            // conversations in case we are auto login
                            try {
                                // If loading fails, the chat session is logged out and the method
                                // returns before posting ImLoginEvent or finishing, so the screen
                                // stays open.
                                EMGroupManager.getInstance().loadAllGroups();
                                EMChatManager.getInstance().loadAllConversations();
                            } catch (Exception e) {
                                e.printStackTrace();
                                //加载群组或会话失败，退出环信登录
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        DemoHXSDKHelper.getInstance().logout(true, null);
                                        Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            // 更新当前用户的nickname
                            boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(BrasaroApplication.currentUserNick.trim());
                            if (!updatenick) {
                                Log.e("LoginActivity", "update current user nick fail");
                            }
                            // Posted through EventCenter so subscribers learn the chat login
                            // completed before this screen finishes.
                            EventCenter.getInstance().post(new ImLoginEvent());
                            WaitDialogUtil.dissMiss();
                            finish();
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, String message) {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // A chat failure still closes the screen and reports the
                                    // outcome through ImNoLoginEvent rather than a toast.
                                    EventCenter.getInstance().post(new ImNoLoginEvent());
                                    WaitDialogUtil.dissMiss();
                                    finish();
                                }
                            });
                        }
                    });

                } else {
                    WaitDialogUtil.dissMiss();
                    Toast.makeText(LoginActivity.this, logindataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                    // Re-enables the submit button that me_list_click disabled, so the user can
                    // retry.
                    me_login_submit.setClickable(true);
                    me_login_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));

                }
            }
        }).tryToRegisterIfNot();
    }

    /**
     * 切换到手机验证码登录
     */
    @Click(R.id.mun_totellogin)
    public void mun_totellogin(View view) {
        // Finishing after the start replaces this screen with the phone-code login rather than
        // stacking them.
        startActivity(new Intent(this, LoginTellActivity_.class));
        finish();
    }

    @Click({R.id.goregist, R.id.findpass})
    public void click(View v) {
        Intent intent1 = new Intent();
        switch (v.getId()) {
            case R.id.goregist:

                // finish() only schedules closing, so startActivity below still runs. Registration
                // replaces this screen, while password recovery opens on top of it.
                finish();
                intent1.setClass(this, RegistActivity_.class);
                break;
            case R.id.findpass:
                intent1.setClass(this, FindpassActivity_.class);
                break;
        }
        startActivity(intent1);
    }

    @Click({R.id.me_login_submit})
    public void me_list_click() {

        // Checks run in order and stop at the first failure: empty number, fewer than 11
        // characters, Utils.isMobileNO, empty password, then a password shorter than 8.
        if (username.getText().length() == 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (username.getText().length() < 11) {
            Toast.makeText(this, "输入的手机号错误", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNO(username.getText().toString())) {


            Toast.makeText(this, "输入的手机号错误", Toast.LENGTH_SHORT).show();

        } else if (password.getText().length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (password.getText().length() < 8) {
            Toast.makeText(this, "密码位数8~16位", Toast.LENGTH_SHORT).show();
        } else {

            // Submit stays disabled and greyed until the LoginDataEvent handler re-enables it on a
            // non-200 reply; on success the screen finishes instead.
            me_login_submit.setClickable(false);
            me_login_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hui_shape));
            name = username.getText().toString();
            psw = password.getText().toString();

            WaitDialogUtil.showDialog(this);
            LoginDataModel.getLogin(name, psw);
        }
    }

}
