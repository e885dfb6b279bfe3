/*
 * Displays a static page. Once views are bound, it makes the layout's shared toolbar the action
 * bar and passes it to Utils.toolBarUtil with the page title.
 */
package com.brasaro.user.activity.myinfo;

import android.support.v7.widget.Toolbar;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_aboutus)
public class AboutUsActivity extends ToolBarBaseActivity {
    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "关于我们", this);
    }
}
