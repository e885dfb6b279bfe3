/*
 * Shows the user's favorites as three swipeable tabs, a ViewPager paired with a
 * PagerSlidingTabStrip. afterView sets up the toolbar and then calls initFragments, which builds
 * the three fragments and wraps them with their titles in FragmentViewPagerAdapter. It then links
 * the pager and tabs and calls setTabsValue to style the strip. setTabsValue reads dm, so it must
 * run after initFragments has assigned it.
 */
package com.brasaro.user.activity;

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
import com.brasaro.user.fragment.FavgoodFragment_;
import com.brasaro.user.fragment.FavorgFragment_;
import com.brasaro.user.fragment.FavteaFragment_;
import com.brasaro.user.widget.PagerSlidingTabStrip;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_favorites)
@SuppressWarnings("unused") 
public class FavoritesActivity extends ToolBarBaseActivity {
	protected static final String TAG = "FavoritesActivity";
	private DisplayMetrics dm;
	private static FavoritesActivity instance;
	/**
	 * Order matters: the fragment at position i pairs with the i-th title, icon and extra int
	 * passed to the adapter.
	 */
	private Fragment[] fragments;
	private FragmentViewPagerAdapter adapter; 
	private FavgoodFragment_ goodFragment;
	private FavteaFragment_ teaFragment;	
	private FavorgFragment_ orgFragment;

	@ViewById(R.id.pager)
	public ViewPager pager;
	@ViewById(R.id.tabs)
	public PagerSlidingTabStrip tabs;
	@ViewById(R.id.main_toolbar)
	public RelativeLayout main_toolbar;
	private Boolean istrue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@AfterViews
	public void afterView(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.favorite_toolbar);
		toolbar.setTitle("我的收藏");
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
	}
	private void initFragments() {
		goodFragment = new FavgoodFragment_();
		goodFragment.setArguments(new Bundle());
		// Only the goods fragment gets arguments, an "isfav" value of "1"; the other two are
		// created without any.
		goodFragment.getArguments().putString("isfav", "1");
		teaFragment = new FavteaFragment_();
		orgFragment = new FavorgFragment_();
		fragments = new Fragment[] { goodFragment, teaFragment,orgFragment };
		String[] fragmentsname = { getString(R.string.myinfo_myfavor_good),getString(R.string.myinfo_myfavor_tea),getString(R.string.myinfo_myfavor_org) };
		// One zero per tab, used for both int arrays given to the adapter.
		int[] viewIcons = {0,0,0};
		dm = getResources().getDisplayMetrics();
		adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),fragments, fragmentsname, viewIcons, new int[]{0,0,0});

		pager.setAdapter(adapter);
		// The adapter doubles as the page-change listener, so it sees every page switch.
		pager.setOnPageChangeListener(adapter);
		// With exactly three pages, a limit of 3 keeps every fragment alive, so switching tabs
		// does not rebuild them.
		pager.setOffscreenPageLimit(3);
		tabs.setViewPager(pager);
		setTabsValue();
	}
	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// Indicator height and text size are converted from dp and sp to pixels using dm; at
		// density 2.0 and font scale 1.0 that gives 8 px and 32 px.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));

		tabs.setIndicatorColor(Color.parseColor("#f94d00"));
		tabs.setSelectedTextColor(Color.parseColor("#f94d00"));
		tabs.setTabBackground(R.color.tab_image_background);
		
	}
}
