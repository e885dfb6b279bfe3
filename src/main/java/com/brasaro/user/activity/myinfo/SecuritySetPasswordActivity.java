/*
 * Changes the login password, with or without the old one. A "telcode" value of "0" in the
 * "tellcode" preferences hides the old-password field and sends an empty old password; any other
 * value, or none, requires it. submit_click checks lengths and that the two new entries match
 * before calling SecuritySetPasswordDataModel.getChangepass with the cached token. A "200"
 * SecuritySetChangepassDataEvent reply resets the flag to "1" and opens MainActivity_.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.SecuritySetPasswordDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SecuritySetChangepassDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 修改密码界面
 *
 */
@EActivity(R.layout.activity_securityset_password)
public class SecuritySetPasswordActivity extends ToolBarBaseActivity {


    @ViewById(R.id.text_tel)
    public TextView text_tel;

    @ViewById(R.id.me_securityset_oldpassword)
    public EditText oldpassword;

    @ViewById(R.id.me_securityset_newpassword1)
    public EditText newpassword1;

    @ViewById(R.id.me_securityset_newpassword2)
    public EditText newpassword2;



    /**
     * Copy of the preference flag read in afterView; it defaults to "1", meaning the old password
     * is required.
     */
    String tellcode = "1";
    /**
     * Kept as a field so the reply handler can write the flag back.
     */
    SharedPreferences setting = null;

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);//获得ToolBar对象
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "修改登录密码", this);
        // The cached number is masked as its first three characters, ****, and the characters at
        // indexes 7 to 10. It must be at least 11 characters long, or substring throws.
        String str = ACache.get(BrasaroApplication.getInstance()).getAsString("tel");
        String stra = str.substring(0, 3);
        String strb = str.substring(7, 11);
        text_tel.setText(stra + "****" + strb);
        //telcode 为 "0" 时不需要旧密码
        setting = getSharedPreferences("tellcode", MODE_PRIVATE);
        tellcode = setting.getString("telcode", "1");
        if (tellcode.equals("0") && tellcode != null) {
            oldpassword.setVisibility(View.GONE);
        }
        // Every reply's message is toasted. On "200" the flag is set back to "1", so a later visit
        // asks for the old password again; commit writes it synchronously before the main screen
        // starts.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(final SecuritySetChangepassDataEvent changepassevent) {
                Toast.makeText(SecuritySetPasswordActivity.this, changepassevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                if (changepassevent.data.optJson("meta").optString("code").equals("200")) {
                    setting.edit().putString("telcode", "1").commit();
                    startActivity(new Intent(SecuritySetPasswordActivity.this, MainActivity_.class));
                }
            }
        }).tryToRegisterIfNot();
    }

    @Click(R.id.me_securityset_submit)
    public void submit_click() {
        // Flag "0" path: only the new passwords are checked, and an empty string is sent as the
        // old password.
        if (tellcode.equals("0") && tellcode != null) {
            //不需要旧密码
            int len1 = newpassword1.getText().length();
            int len2 = newpassword2.getText().length();
            // Checks run in order: empty new password, empty confirmation, new length from 8 to 16
            // inclusive, then equality. For example, a 7-character new password gets the 8~16
            // message even if the confirmation matches. Only the first entry's length is checked;
            // the confirmation just has to equal it.
            if (len1 == 0) {
                Toast.makeText(SecuritySetPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
            } else if (len2 == 0) {
                Toast.makeText(SecuritySetPasswordActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            } else if (len1 <= 16 && len1 >= 8) {
                if (!newpassword1.getText().toString().equals(newpassword2.getText().toString())) {
                    Toast.makeText(SecuritySetPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    String token = ACache.get(getApplication()).getAsString("token");
                    SecuritySetPasswordDataModel.getChangepass("", token, newpassword1.getText().toString());
                }
            } else {
                Toast.makeText(SecuritySetPasswordActivity.this, "新密码位数8~16位", Toast.LENGTH_SHORT).show();
            }

        } else {
            int new1 = newpassword1.getText().length();
            int new2 = newpassword2.getText().length();
            int old3 = oldpassword.getText().length();

            if (old3 == 0) {
                Toast.makeText(SecuritySetPasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            }
            // The old password is only checked here for a length of 8 to 16; whether it is correct
            // is decided by the server.
            if (old3 > 16 || old3 < 8) {
                Toast.makeText(SecuritySetPasswordActivity.this, "旧密码错误！", Toast.LENGTH_SHORT).show();
            } else {
                //弹出提示信息
                if (new1 == 0) {
                    Toast.makeText(SecuritySetPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (new2 == 0) {
                    Toast.makeText(SecuritySetPasswordActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (new1 <= 16 && new1 >= 8) {
                    if (!newpassword1.getText().toString().equals(newpassword2.getText().toString())) {
                        Toast.makeText(SecuritySetPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                    } else {
                        String token = ACache.get(getApplication()).getAsString("token");
                        // Sends the old password as typed, together with the token and the new
                        // password.
                        SecuritySetPasswordDataModel.getChangepass(oldpassword.getText().toString(), token, newpassword1.getText().toString());
                    }
                } else {
                    Toast.makeText(SecuritySetPasswordActivity.this, "新密码位数8~16位", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


}
