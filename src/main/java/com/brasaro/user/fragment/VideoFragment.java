/*
 * Requests the video categories and, when VideoCategoryDataEvent delivers them, builds one
 * VideoListFragment per category plus a leading tab for all videos. These pages go into a
 * ViewPager with a tab strip whose style is set in setTabsValue. The handler is registered before
 * the request is sent, and the pager is filled only from that handler.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.adapter.FragmentViewPagerAdapter;
import com.brasaro.user.datamodel.VideoListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.VideoCategoryDataEvent;
import com.brasaro.user.widget.PagerSlidingTabStrip;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_video)
public class VideoFragment extends CubeFragment {


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, null);
    }

    @ViewById(R.id.pager)
    public ViewPager pager;
    @ViewById(R.id.tabs)
    public PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;

    @AfterViews
    public void afterViews() {

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(VideoCategoryDataEvent event) {

                // The categories array is kept in a field so initFragments can read it.
                videocateList = event.data.optJson("data").optJson("categories");
                initFragments();
            }
        }).tryToRegisterIfNot();
        VideoListDataModel.videoCategory();
    }

    JsonData videocateList;

    private void initFragments() {

        // Example: 3 categories give arrays of 4, where index 0 is the all-videos tab and indices
        // 1 to 3 map to categories 0 to 2.
        Fragment[] fragments = new Fragment[videocateList.length() + 1];
        String[] fragmentsname = new String[videocateList.length() + 1];
        for (int i = 0; i <= videocateList.length(); i++) {

            VideoListFragment fragment = new VideoListFragment();

            fragments[i] = fragment;
            Bundle bundle = new Bundle();
            if(i==0){
                // Category id "0" is what the all-videos page sends as its category filter.
                bundle.putString("category_id","0");
            }else{
                bundle.putString("category_id", videocateList.optJson(i - 1).optString("id"));
            }
            fragment.setArguments(bundle);
            if (i == 0) {
                fragmentsname[i] = "全部视频";
            } else {
                fragmentsname[i] = videocateList.optJson(i - 1).optString("name");
            }
        }

        // dm must be set before setTabsValue, which converts dp and sp sizes with it.
        dm = getResources().getDisplayMetrics();
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments, fragmentsname);
        pager.setAdapter(adapter);
        // The limit equals the page count, so every category list stays alive with its loaded rows
        // while the user switches tabs.
        pager.setOffscreenPageLimit(videocateList.length() + 1);
        tabs.setViewPager(pager);
        setTabsValue();
    }

    private void setTabsValue() {

        tabs.setShouldExpand(true); // 设置Tab是自动填充满屏幕的
        tabs.setDividerColor(getResources().getColor(R.color.order_lin)); // 设置分割线的颜色
        // 4 dp converted to pixels for the current screen density.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm)); // 设置Tab Indicator的高度
        tabs.setTextSize((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
    }
}
