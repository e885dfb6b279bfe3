/*
 * Edits the user's nickname: the current value arrives as an extra and is shown in the field, and
 * the finish button sends the entered text with the cached token through MyinfoDataModel. When the
 * MyinfoNameDataEvent reply arrives, the screen posts a name-refresh event for other screens and
 * closes.
 */
package com.brasaro.user.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.datamodel.MyinfoDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyinfoNameDataEvent;
import com.brasaro.user.event.MyinfoNameRefreshDataEvent;
import com.brasaro.user.util.ACache;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myinfo_name)
public class MyinfoNameActivity extends ToolBarBaseActivity {
    @ViewById
    protected EditText nicknameTV;
    @Extra
    String nickname;

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myinfoname_toolbar);
        toolbar.setTitle("修改昵称");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //注册数据监听事件
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyinfoNameDataEvent event) {
                // On the save reply, broadcasts a refresh with null success data so listeners
                // reload the name, then finishes.
                EventCenter.getInstance().post(new MyinfoNameRefreshDataEvent().setSuccessData(null));
                finish();
            }
        }).tryToRegisterIfNot();
        nicknameTV.setText(nickname);
    }

    @AfterExtras
    public void afterExtra() {
    }

    @Click(R.id.nickname_finish)
    public void nicknameClick() {
        // This local shadows the extra, so what is sent is the edited text, not the original
        // value.
        String nickname = nicknameTV.getText().toString();
        // Only a completely empty field is rejected; text of spaces alone passes and is sent.
        if (nickname.equals("")) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else {
            String token = ACache.get(this).getAsString("token");
            MyinfoDataModel.getMyinfoName(token, nickname);
        }
    }
}
