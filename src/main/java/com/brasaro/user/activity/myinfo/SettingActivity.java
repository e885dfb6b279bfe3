/*
 * Settings screen showing the masked account number, with entries to the password and phone-number
 * screens, a disk-cache clear and a manual update check. Login is judged by a non-empty "token" in
 * ACache. Without one, the number is not shown and both change entries lead to LoginActivity_. The
 * update check registers this activity as the Umeng listener, so results come back through
 * onUpdateReturned.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.cube.RequestCacheManager;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.util.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_settting)
public class SettingActivity extends ToolBarBaseActivity implements UmengUpdateListener {
    @ViewById(R.id.my_tell)
    protected TextView my_tell;
    ACache mCache = ACache.get(BrasaroApplication.getInstance());
    /**
     * 请求缓存管理器
     */
    private RequestCacheManager mRequestCacheManager;

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);//获得ToolBar对象
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "设置", this);
        // Masks the number only when logged in; the cached "tel" must then be at least 11
        // characters long, or substring throws.
        if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {
            String str = mCache.getAsString("tel");
            String stra = str.substring(0, 3);
            String strb = str.substring(7, 11);
            my_tell.setText(stra + "****" + strb);
        }

    }

    //绑定点击事件
    @Click({R.id.my_change_pwd, R.id.my_change_tell})
    public void click(View view) {
        Intent intent = new Intent();
        // Both entries share one Intent. When a token exists its target depends on the clicked
        // view; otherwise it is always the login screen.
        if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {
            switch (view.getId()) {
                case R.id.my_change_pwd://修改密码
                    intent.setClass(this, SecuritySetPasswordActivity_.class);
                    break;
                case R.id.my_change_tell://修改电话号码
                    intent.setClass(this, SecuritySetChecktelActivity_.class);
                    break;

            }
        } else {
            intent.setClass(this, LoginActivity_.class);
        }
        startActivity(intent);
    }

    @Click({R.id.my_clear_cache, R.id.my_check})
    public void clickn(View view) {
        // The update check returns early, so the switch below only handles the cache-clear button.
        if (view.getId() == R.id.my_check) {
            UmengUpdateAgent.setUpdateListener(this);
            UmengUpdateAgent.forceUpdate(this);
            return;
        }
        switch (view.getId()) {
            case R.id.my_clear_cache://清除缓存

                // Clears the disk cache of the shared RequestCacheManager instance, then confirms
                // with a toast.
                mRequestCacheManager = RequestCacheManager.getInstance();
                mRequestCacheManager.clearDiskCache();
                ToastUtil.show(this, "清除成功");
                break;


        }
    }


    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
        // Only statuses 1 and 3 produce a toast, each with its own string resource; any other
        // status is ignored.
        switch (updateStatus) {
            case 1:
                ToastUtil.show(SettingActivity.this, R.string.umeng_update_1);
                break;
            case 3:
                ToastUtil.show(SettingActivity.this, R.string.umeng_update_3);
                break;
        }
    }
}
