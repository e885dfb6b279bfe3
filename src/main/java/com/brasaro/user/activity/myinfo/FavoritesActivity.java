/*
 * Shows the user's favourites as four tabbed pages in a ViewPager. Each page is a FavgoodFragment_
 * given its category through an "isfav" argument from "1" to "4". The edit button flips a shared
 * edit flag kept on the application singleton and posts a FavEvent after each flip, so listeners
 * learn the mode changed after the flag already holds its new value.
 */
package com.brasaro.user.activity.myinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.FragmentViewPagerAdapter;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FavEvent;
import com.brasaro.user.fragment.FavgoodFragment_;
import com.brasaro.user.util.Utils;
import com.brasaro.user.widget.PagerSlidingTabStrip;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的收藏
 */
@EActivity(R.layout.activity_favorites)
public class FavoritesActivity extends ToolBarBaseActivity {

    @ViewById(R.id.main_toolbar)
    public RelativeLayout main_toolbar;
    @ViewById(R.id.tabs)
    public PagerSlidingTabStrip tabs;
    @ViewById(R.id.pager)
    public ViewPager pager;
    /**
     * Display metrics that setTabsValue uses to convert dp and sp to pixels. initFragments assigns
     * them before it calls setTabsValue.
     */
    private DisplayMetrics dm;
    @ViewById(R.id.btn_edit)
    public Button btn_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.favorite_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "我的收藏", this);

        initFragments();

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap inverts the shared flag. The label then shows the action the next tap
                // will take, and the event is posted only after the flag is set.
                if (BrasaroApplication.getInstance().isEdit_fav()) {
                    BrasaroApplication.getInstance().setEdit_fav(false);
                    btn_edit.setText("编辑");
                    EventCenter.getInstance().post(new FavEvent());
                } else {
                    BrasaroApplication.getInstance().setEdit_fav(true);
                    btn_edit.setText("取消");
                    EventCenter.getInstance().post(new FavEvent());
                }
            }

        });


    }

    private void initFragments() {
        // Fragment i gets isfav i+1, so index 0 gets "1" and index 3 gets "4". The order must
        // match the titles in fragmentsname.
        Fragment fragments[] = new Fragment[4];
        for (int i = 0; i < fragments.length; i++) {
            FavgoodFragment_ favFragment = new FavgoodFragment_();
            Bundle bundle = new Bundle();
            bundle.putString("isfav", "" + (i + 1));
            favFragment.setArguments(bundle);
            fragments[i] = favFragment;
        }

        // Titles sit in the same order as the fragments. The fourth is a literal string rather
        // than a resource.
        String fragmentsname[] = {getString(R.string.myinfo_myfavor_good), getString(R.string.myinfo_myfavor_tea), getString(R.string.myinfo_myfavor_org), "文章"};
        dm = getResources().getDisplayMetrics();
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments, fragmentsname);
        pager.setAdapter(adapter);
        // The adapter also serves as the pager's page-change listener.
        pager.setOnPageChangeListener(adapter);
        // With four pages, a limit of 3 on each side keeps every page alive whichever one is
        // current.
        pager.setOffscreenPageLimit(3);
        tabs.setViewPager(pager);
        setTabsValue();
    }

    private void setTabsValue() {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        // The indicator is 4 dp and the text 16 sp, both converted with dm. On a density of 2.0,
        // for example, 4 dp becomes 8 px.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
    }

}
