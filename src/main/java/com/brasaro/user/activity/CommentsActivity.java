/*
 * Lists the comments on one item in four swipeable tabs: all, good, middle and bad. The good_id
 * extra goes to every tab fragment through one arguments bundle that also carries "isComment" =
 * "4". Once extras are injected, the activity asks CommentsDataModel for the comment list, and a
 * CommentsDataEvent handler registered in afterView reads the "statistics" array from the reply.
 * onCreate also turns on push-service debug output and registers the device for push.
 */
package com.brasaro.user.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.brasaro.user.R;
import com.brasaro.user.adapter.FragmentViewPagerAdapter;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CommentsDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.fragment.AllcommentsFragment_;
import com.brasaro.user.fragment.BcommentsFragment_;
import com.brasaro.user.fragment.GcommentsFragment_;
import com.brasaro.user.fragment.McommentsFragment_;
import com.brasaro.user.widget.PagerSlidingTabStrip;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.commentsheaderview)
public class CommentsActivity extends ToolBarBaseActivity {
    protected static final String TAG = "CommentsActivity";
    private Fragment[] fragments;
    private AllcommentsFragment_ allcommentsFragment;
    private BcommentsFragment_ badcommentsFragment;
    private GcommentsFragment_ goodcommentsFragment;
    private McommentsFragment_ middlecommentsFragment;
    private FragmentViewPagerAdapter adapter;
    @Extra
    String good_id;
    @ViewById(R.id.tabs)
    public PagerSlidingTabStrip tabs;
    @ViewById(R.id.pager)
    public ViewPager pager;
    @ViewById(R.id.main_toolbar)
    public RelativeLayout main_toolbar;
    private DisplayMetrics dm;
    private static CommentsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push registration uses the application context, so it is not tied to this activity's
        // lifetime.
        XGPushConfig.enableDebug(this, true);
        Context context = getApplicationContext();
        XGPushManager.registerPush(context);
    }

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.comments_toolbar);
        toolbar.setTitle("评价详情");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        initFragments();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(CommentsDataEvent event) {
                JsonData data = event.data.optJson("data");
                data.optJson("statistics").toArrayList();
            }
        }).tryToRegisterIfNot();
    }

    /**
     * Requests the list as soon as good_id is available, separately from the fragments, which get
     * the same id and the "4" flag through their arguments.
     */
    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        CommentsDataModel.getCommentsList("4", "good_comments", good_id);
    }

    /**
     * Creates the four tab fragments and binds them to the pager and the tab strip. It must run
     * after views are injected, because it uses pager and tabs.
     */
    private void initFragments() {
        allcommentsFragment = new AllcommentsFragment_();
        goodcommentsFragment = new GcommentsFragment_();
        middlecommentsFragment = new McommentsFragment_();
        badcommentsFragment = new BcommentsFragment_();
        // A single Bundle object is given to all four fragments, so they receive the same good_id
        // and "isComment" values and differ only by class.
        Bundle bundle1 = new Bundle();
        bundle1.putString("good_id", good_id);
        bundle1.putString("isComment", "4");
        allcommentsFragment.setArguments(bundle1);
        goodcommentsFragment.setArguments(bundle1);
        middlecommentsFragment.setArguments(bundle1);
        badcommentsFragment.setArguments(bundle1);
        // Fragment order must match the titles in fragmentsname: index 0 is all, 1 good, 2 middle,
        // 3 bad. The title, icon and second int array must each have four entries.
        fragments = new Fragment[]{allcommentsFragment,
                goodcommentsFragment, middlecommentsFragment,
                badcommentsFragment};
        String[] fragmentsname = {getString(R.string.goods_comments_all),
                getString(R.string.goods_comments_good),
                getString(R.string.goods_comments_middle),
                getString(R.string.goods_comments_bad)};

        int[] viewIcons = {0, 0, 0, 0};
        dm = getResources().getDisplayMetrics();

        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
                fragments, fragmentsname, viewIcons, new int[]{0, 0, 0, 0});
        pager.setAdapter(adapter);
        // The adapter also acts as the page-change listener.
        pager.setOnPageChangeListener(adapter);
        // With four pages, at most three are ever off screen, so a limit of 4 keeps every
        // fragment's view alive when switching tabs.
        pager.setOffscreenPageLimit(4);
        tabs.setViewPager(pager);
        // Must come after dm is set, because setTabsValue converts dp and sp through it.
        setTabsValue();
    }

    /**
     * 对PagerSlidingTabStrip的各项属性进行赋值。
     */
    private void setTabsValue() {
        tabs.setShouldExpand(true);// 设置Tab是自动填充满屏幕的
        tabs.setDividerColor(Color.TRANSPARENT);// 设置Tab分隔线的颜色，TRANSPARENT-透明
        // The 4dp indicator is converted to pixels with dm. At density 2.0, for example, it
        // becomes 8 px, and the 16sp text size is scaled the same way by the font scale.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));// 设置Tab底部线的高度
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));// 设置Tab标题文字的大小
        tabs.setIndicatorColor(Color.parseColor("#f94d00"));// 设置Tab底部线的颜色
        tabs.setSelectedTextColor(Color.parseColor("#f94d00"));// 设置选中Tab文字的颜色
        tabs.setTabBackground(R.color.tab_image_background);// 设置Tab的背景
    }
}
