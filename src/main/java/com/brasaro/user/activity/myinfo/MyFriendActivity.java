/*
 * Shows the invite-friends screen and opens a share menu when add_friend is tapped.
 */
package com.brasaro.user.activity.myinfo;

import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_myfriend)
public class MyFriendActivity extends ToolBarBaseActivity  {
    /**
     * Built lazily by initShare on the first tap, from Utils.downContent with the base context,
     * and reused for later taps.
     */
    private OnekeyShare oks;
    private void initShare() {
        oks = Utils.downContent(getBaseContext());
    }
    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "邀请好友使用", this);

    }
    @Click({R.id.add_friend})
    public void click(View view) {
        // Only add_friend is bound to this handler, so the switch has a single case.
        switch (view.getId()) {
            case R.id.add_friend:
                showShare();
                break;
        }
    }
    private void showShare() {
        if (oks == null) {
            initShare();
        }
        // 显示分享菜单
        oks.show(this);
    }
}
