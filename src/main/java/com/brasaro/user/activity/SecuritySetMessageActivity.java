/*
 * Shows the masked bound phone number and leads into changing it. After the views are bound, it
 * registers a MeDataEvent handler and then requests the profile through MeDataModel.getMe with the
 * cached token. The change button opens SecuritySetChecktelActivity_, where the current number is
 * verified first.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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

@EActivity(R.layout.activity_securityset_tel)
public class SecuritySetMessageActivity extends ToolBarBaseActivity {
    @ViewById(R.id.me_securityset_tel)
    public TextView tel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.messagetel_toolbar);
        // 设置toolbar标题
        toolbar.setTitle("修改绑定手机");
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
                if (medataevent.data.optJson("meta").optString("code").equals("200")) {
                    Log.i("user",jsonData.toString());
                    String num = jsonData.optString("tel");
                    // Masks only values of 11 or more characters: "ABCDEFGHIJK" shows as
                    // "ABC****HIJK", while a shorter value such as "12345" is shown unchanged.
                    if (num.length() >= 11) num = num.substring(0, 3) + "****" + num.substring(7, 11);
                    tel.setText("手机号：" + num);

                }
            }
        }).tryToRegisterIfNot();
        // The handler above is registered before getMe is called so the reply is received. A reply
        // whose meta code isn't "200" leaves the text as laid out.
        String token = ACache.get(getApplication()).getAsString("token");
        MeDataModel.getMe(token);
    }
    @Click(R.id.me_securityset_change)
    public void click(View v){
        Intent intent = new Intent();
        //初始化Intent
        switch(v.getId()){
            // Picks the target by view id: the change button maps to the verification screen and
            // any other id maps to MainActivity_.
            case R.id.me_securityset_change:
                intent.setClass(this, SecuritySetChecktelActivity_.class);
                break;
            default:
                intent.setClass(this,MainActivity_.class);
                break;
        }
        startActivity(intent);
    }
}
