/*
 * Lets a user send free-text feedback with a phone number, and returns to the main screen when the
 * server accepts it. When a login token is cached, afterview fills the phone field with a masked
 * copy of the cached number and locks the field. In that case me_list_click sends the cached
 * number instead of the masked text. The reply comes back as a FeedbackDataEvent, whose handler
 * toasts the server message and checks the status code.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.FeedbackDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FeedbackDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends ToolBarBaseActivity {
    @ViewById(R.id.me_feedback_content)
    public TextView content;
    @ViewById(R.id.me_feedback_tel)
    public TextView tel;
    public Toast toast;
    ACache mCache = ACache.get(BrasaroApplication.getInstance());
    @AfterViews
    public void afterview(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "意见反馈",this);
        // The cached number must be at least 11 characters long for both substrings to work; for
        // example "12345678901" becomes "123****8901".
        if(mCache.getAsString("token")!=null&&!mCache.getAsString("token").equals("")) {
                String str= mCache.getAsString("tel");
                String stra=str.substring(0,3);
                String strb=str.substring(7,11);
                tel.setText(stra+"****"+strb);
                tel.setEnabled(false);
        }
        //提交反馈
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            // The server's meta message is shown whether the submission succeeded or not; only a
            // meta code of "200" moves on to the main activity.
            public void onEvent(FeedbackDataEvent feedbackdataevent) {
                Toast.makeText(FeedbackActivity.this, feedbackdataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                if (feedbackdataevent.data.optJson("meta").optString("code").equals("200")) {
                    //页面重定向到 首页
                    Intent intent = new Intent(FeedbackActivity.this, MainActivity_.class);
                    startActivity(intent);
                }
            }
        }).tryToRegisterIfNot();
    }
    @Click(R.id.me_list_click)
    public void me_list_click() {
        // Empty content only shows a prompt.
        if(content.getText().toString().length()==0){
            ToastUtil.show(this, "请输入您的意见！");
        }else {
            String con=content.getText().toString();
            // When the field is locked, it shows the masked text: the cached number is sent.
            String Tel=tel.isEnabled()?tel.getText().toString():mCache.getAsString("tel");
            // The outcome arrives later through the FeedbackDataEvent handler bound in afterview.
            FeedbackDataModel.getFeedback(con,Tel);
        }
    }
}
