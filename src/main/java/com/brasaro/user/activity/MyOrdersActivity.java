/*
 * Shows the user's orders in four ViewPager tabs: all, plus three status tabs labelled with counts
 * from the server. onCreate registers the activity with AddActivityUtil and with XG push.
 * afterView sets up the toolbar, subscribes to two events and requests the order counts with the
 * cached token. A MyOrdersCountDataEvent builds the fragments, adapter and tabs, and a
 * NoBuyDataEvent shows its meta.message as a toast. Back, from either the toolbar or the key,
 * returns normally unless the tag_back extra was false, in which case MainActivity_ is started
 * instead.
 */
package com.brasaro.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.adapter.FragmentViewPagerAdapter;
import com.brasaro.user.datamodel.MyOrdersCountDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersCountDataEvent;
import com.brasaro.user.event.NoBuyDataEvent;
import com.brasaro.user.fragment.MyOrdersAllFragment_;
import com.brasaro.user.fragment.MyOrdersCFragment_;
import com.brasaro.user.fragment.MyOrdersFFragment_;
import com.brasaro.user.fragment.MyOrdersQFragment_;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.widget.PagerSlidingTabStrip;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myorders)
public class MyOrdersActivity extends ToolBarBaseActivity {

    protected static final String TAG = "MyOrdersActivity";
    @ViewById(R.id.tabs)
    public PagerSlidingTabStrip tabs;
    @ViewById(R.id.pager)
    public ViewPager pager;

    private DisplayMetrics dm;

    private Fragment[] fragments;
    private MyOrdersAllFragment_ allFragment;
    private MyOrdersQFragment_ qFragment;
    private MyOrdersFFragment_ fFragment;
    private MyOrdersCFragment_ cFragment;

    private FragmentViewPagerAdapter adapter;
    private JsonData myOrdersCount;

    private String token;
    private static MyOrdersActivity instance;
    /**
     * Starts true and becomes false only when the tag_back extra is present and false. A missing
     * extra (null) keeps the normal back behaviour.
     */
    private boolean tagback = true;

    @Extra
    Boolean tag_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //将该activity压栈，便于管理和退出
        AddActivityUtil.addActivity(this);
        super.onCreate(savedInstanceState);
        //设置调试模式
        XGPushConfig.enableDebug(this,true);
        // 注册接口
        Context context = getApplicationContext();
        XGPushManager.registerPush(context);
        if (tag_back != null) {
            if (!tag_back) {
                tagback = tag_back;
            }
        }
    }

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myorders_toolbar);
        toolbar.setTitle("我的订单");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        // Mirrors onKeyDown. When tagback is false, back opens MainActivity_ instead of returning
        // to the previous screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                if (tagback){
                    onBackPressed();
                }else {
                    Intent intent = new Intent(MyOrdersActivity.this,MainActivity_.class);
                    startActivity(intent);
                }
            }
        });
        token = ACache.get(this).getAsString("token");
        // The tabs are built only after the counts arrive, because their labels contain the
        // counts. Each count event rebuilds all the fragments and the adapter.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersCountDataEvent ordersDataEvent) {
                myOrdersCount = ordersDataEvent.data.optJson("data").optJson("count");
                initFragments();
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(NoBuyDataEvent noBuyDataEvent) {
                // Only the meta.message text of the response is shown. The data part is ignored.
                String mess = noBuyDataEvent.data.optJson("meta").optString("message");
                Toast.makeText(MyOrdersActivity.this.getApplicationContext(),
                        mess,
                        Toast.LENGTH_SHORT).show();
            }
        }).tryToRegisterIfNot();
        // Starts the count request with the cached token. The tabs stay empty until the count
        // event arrives.
        MyOrdersCountDataModel.getOrdersCount(token);

    }

    private void initFragments() {
        allFragment = new MyOrdersAllFragment_();
        allFragment.setArguments(new Bundle());
        // Only the "all" tab gets an argument ("isstatus" = "0"). The three status fragments are
        // created without arguments.
        allFragment.getArguments().putString("isstatus", "0");
        qFragment = new MyOrdersQFragment_();
        fFragment = new MyOrdersFFragment_();
        cFragment = new MyOrdersCFragment_();
        fragments = new Fragment[] {allFragment, qFragment, fFragment, cFragment};

        // Each status label is its string resource followed by the count in brackets. For example,
        // q = "3" gives the q label plus "(3)". A missing key gives optString's default inside the
        // brackets.
        String[] fragmentsname = new String[] {
                getString(R.string.myinfo_myorders_all),
                getString(R.string.myinfo_myorders_q)+ "(" + myOrdersCount.optString("q") + ")",
                getString(R.string.myinfo_myorders_f)+ "(" + myOrdersCount.optString("f") + ")",
                getString(R.string.myinfo_myorders_c)+ "(" + myOrdersCount.optString("c")+ ")"};
        // Must be set before setTabsValue, which converts dp and sp sizes with these metrics.
        dm = getResources().getDisplayMetrics();
        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments, fragmentsname);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(adapter);
        // With four pages, a limit of 4 keeps every page alive instead of recreating pages when
        // swiping.
        pager.setOffscreenPageLimit(4);
        tabs.setViewPager(pager);
        setTabsValue();
    }

    /**
     * Sizes go through TypedValue with the display metrics, e.g. a 4 dp indicator becomes 8 px at
     * density 2.0. The accent colour is the same for the indicator and the selected title.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#f94d00"));
        // 设置选中Tab标题文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#f94d00"));
        // 设置Tab的背景
        tabs.setTabBackground(R.color.tab_image_background);
    }

    /**
     * 监听按下返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back the same way as the toolbar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回
            if (tagback){
                onBackPressed();
            }else {
                Intent intent = new Intent(this,MainActivity_.class);
                startActivity(intent);
            }
        }
        // Every key, back included, is reported as unhandled.
        return false;
    }

}
