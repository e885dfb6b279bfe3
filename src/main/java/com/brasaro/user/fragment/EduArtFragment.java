/*
 * Builds a tabbed ViewPager of category lists once the category data arrives. afterViews registers
 * a handler for GetEduCateSearchEvent and then requests the categories through SchoolModel. The
 * handler stores the event's data array and calls initFragments, which makes one
 * RecyclerViewListFragment per category, titled by its name, and binds the tab strip to the pager.
 * setEduHeader has to be called before the event arrives, because the flag is copied into each
 * page's arguments when the pages are built.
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
import com.brasaro.user.datamodel.SchoolModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GetEduCateSearchEvent;
import com.brasaro.user.widget.PagerSlidingTabStrip;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_edulist)
public class EduArtFragment extends CubeFragment {
    protected static final String TAG = "EduArtFragment";
    @ViewById(R.id.pager)
    public ViewPager pager;
    @ViewById(R.id.tabs)
    public PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    /**
     * Copied into every page's Bundle under isEduHeader; changing it later does not reach pages
     * already built.
     */
    boolean isEduHeader = false;
    JsonData cateSearchList;
    String[] fragmentsname;

    public boolean isEduHeader() {
        return isEduHeader;
    }

    public void setEduHeader(boolean isEduHeader) {
        this.isEduHeader = isEduHeader;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edulist, null);
    }
    @AfterViews
    public void afterViews(){
        // Empty placeholder until the event replaces it with the data array.
        cateSearchList =JsonData.create("{}");
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            @SuppressWarnings("unused")
            public void onEvent(GetEduCateSearchEvent event) {
                // Each event rebuilds all pages and a new adapter from the received array.
                cateSearchList=event.data.optJson("data");
                initFragments();
            }
        }).tryToRegisterIfNot();
        SchoolModel.getcatesearchlist();

    }

    private void initFragments() {
        // One page per category.
        Fragment[] fragments = new Fragment[cateSearchList.length()];
        // Titles run parallel to the pages: fragmentsname[i] is the tab label for fragments[i].
        fragmentsname=new String[cateSearchList.length()];
        for (int i = 0; i < cateSearchList.length(); i++) {
            RecyclerViewListFragment fragment = new RecyclerViewListFragment();
            Bundle bundle = new Bundle();
            // The category id reaches the page under the key a.
            bundle.putString("a",cateSearchList.optJson(i).optString("id"));
            bundle.putBoolean("isEduHeader",isEduHeader());

            fragment.setArguments(bundle);
            fragments[i] = fragment;
            fragmentsname[i] = cateSearchList.optJson(i).optString("name");
        }
        // dm must be set before setTabsValue, which reads it for the dp and sp conversions.
        dm = getResources().getDisplayMetrics();
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
                getChildFragmentManager(), fragments, fragmentsname
        );

        pager.setAdapter(adapter);
        // Keeps up to five pages on each side of the current one alive instead of recreating them.
        pager.setOffscreenPageLimit(5);
        // Bind the tabs to the ViewPager
        tabs.setViewPager(pager);

        setTabsValue();
    }
    /**
     * Converts 4 dp and 16 sp to pixels through dm, truncating to int; at a density of 2.0 the
     * indicator becomes 8 px, and at a scaled density of 2.0 the text becomes 32.
     */
    private void setTabsValue() {
        // 设置Tabs是否全屏显示
         tabs.setShouldExpand(true);
        tabs.setDividerColor(getResources().getColor(R.color.order_lin));
        // 设置下划线的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));

    }
}
