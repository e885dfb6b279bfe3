/*
 * Changes the account password. afterView registers a handler for SecuritySetChangepassDataEvent,
 * and submit_click checks the three fields locally before calling
 * SecuritySetPasswordDataModel.getChangepass with the old password, the cached token and the new
 * password. The reply's meta message is always shown, and code "200" also returns to
 * MainActivity_.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.SecuritySetPasswordDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SecuritySetChangepassDataEvent;
import com.brasaro.user.util.ACache;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_securityset_password)
public class SecuritySetPasswordActivity extends ToolBarBaseActivity {
    @ViewById(R.id.me_securityset_oldpassword)
    public EditText oldpassword;
    @ViewById(R.id.me_securityset_newpassword1)
    public EditText newpassword1;
    @ViewById(R.id.me_securityset_newpassword2)
    public EditText newpassword2;

    @AfterViews
    public void afterView() {//标题栏以及事件初始化
        Toolbar toolbar = (Toolbar) findViewById(R.id.changepass_toolbar);
        // 设置toolbar标题
        toolbar.setTitle("修改密码");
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

        // Registered at view setup so it is in place before any submit can send a request.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(SecuritySetChangepassDataEvent changepassevent) {
                if (changepassevent.data.optJson("meta").optString("code").equals("200")) {
                    Toast.makeText(SecuritySetPasswordActivity.this, changepassevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(SecuritySetPasswordActivity.this, MainActivity_.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(SecuritySetPasswordActivity.this, changepassevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }).tryToRegisterIfNot();
    }

    @Click(R.id.me_securityset_send)//提交按钮响应事件

    public void submit_click() {

        // Lengths come from the fields' text length, counted in characters.
        int oldpass, newpass1, newpass2;
        newpass1 = newpassword1.getText().length();
        newpass2 = newpassword2.getText().length();
        oldpass = oldpassword.getText().length();


        if (0 == oldpass) {
            Toast.makeText(SecuritySetPasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
        }

        // The old password is only checked for a length of 8–16 here; whether it matches is left
        // to the server. For example, a 7-character old password stops here and nothing is sent.
        if (oldpass > 16 || oldpass < 8) {
            Toast.makeText(SecuritySetPasswordActivity.this, "旧密码错误！", Toast.LENGTH_SHORT).show();
        } else {
            // Uses an exact string comparison, so a trailing space in one field counts as a
            // mismatch.
            if (!newpassword1.getText().toString().equals(newpassword2.getText().toString())) {//两个新密码不一致
                    Toast.makeText(SecuritySetPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();

            } else {
                // Only newpassword1's length is checked, because newpassword2 equals it by this
                // point. Lengths 8 and 16 pass and 17 fails.
                if (newpass1 > 16 || newpass1 < 8) {//新密码长度不合法
                    Toast.makeText(SecuritySetPasswordActivity.this, "新密码位数不合法:8~16", Toast.LENGTH_SHORT).show();
                } else {
                    // The arguments go as old password, token, new password, in that order.
                    String token = ACache.get(getApplication()).getAsString("token");
                    SecuritySetPasswordDataModel.getChangepass(oldpassword.getText().toString(), token, newpassword1.getText().toString());
                }
            }
        }
    }

}
