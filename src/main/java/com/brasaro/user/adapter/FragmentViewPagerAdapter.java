/*
 * Pages a fixed array of fragments in a ViewPager. Each fragment is added to the FragmentManager
 * the first time its page is needed, and its view is attached to the pager directly. As a
 * page-change listener the adapter calls onPause on the page being left and onResume on the page
 * chosen, keeps currentPageIndex, and forwards each event to an optional
 * OnExtraPageChangeListener. Tab titles come from fragmentsname and tab icons from two parallel
 * int arrays for PagerSlidingTabStrip. All of these arrays are indexed by page position, so their
 * lengths must match the fragment array.
 */
package com.brasaro.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.util.ToastUtil;
import com.brasaro.user.widget.PagerSlidingTabStrip;

public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,PagerSlidingTabStrip.ViewBadgeTextImageTableProvider {
	/**
	 * Receives the same three page events after the adapter has handled them.
	 */
	public interface OnExtraPageChangeListener {
		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onExtraPageSelected(int position);

		public void onExtraPageScrollStateChanged(int state);
	}

	private OnExtraPageChangeListener onExtraPageChangeListener;
	/**
	 * The page whose fragment was last resumed. It starts at 0, so the first switch pauses page 0.
	 */
	private int currentPageIndex = 0;
	private FragmentManager fragmentManager;
	private Fragment[] fragments;
	private String[] fragmentsname;
	private int[] viewIcons;
	private int[] viewIconsActive;
	private String[] fragmentsnumber;
	private Boolean isVisibleToUser;


	/**
	 * Both icon arrays are sized from the names and filled with 0, so the tab strip gets 0 for
	 * every icon.
	 */
	public FragmentViewPagerAdapter(FragmentManager fragmentManager,Fragment[] fragments,String[] fragmentsname) {
		super();
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;

		this.fragmentsname = fragmentsname;
		int size =fragmentsname.length;
		viewIcons = new int[size];
		viewIconsActive = new int[size];
		for (int i =0;i<size;i++){
			viewIcons[i] = 0;
			viewIconsActive[i] = 0;
		}

	}
	/**
	 * Uses the caller's icon arrays as given, one int per page for the normal state and one for
	 * the active state.
	 */
	public FragmentViewPagerAdapter(FragmentManager fragmentManager,Fragment[] fragments,String[] fragmentsname,int[] viewIcons,
									int[] viewIconsActive) {
		super();
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		this.fragmentsname = fragmentsname;
		this.viewIcons = viewIcons;
		this.viewIconsActive = viewIconsActive;

	}
	public FragmentViewPagerAdapter(FragmentManager fragmentManager,Fragment[] fragments,String[] fragmentsname,String[] fragmentsnumber) {
		super();
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;

		this.fragmentsname = fragmentsname;
		int size =fragmentsname.length;
		viewIcons = new int[size];
		viewIconsActive = new int[size];
		for (int i =0;i<size;i++){
			viewIcons[i] = 0;
			viewIconsActive[i] = 0;
		}
		this.fragmentsnumber = fragmentsnumber;
	}



	@Override
	public int getCount() {
		return fragments.length;
	}

	/**
	 * instantiateItem returns the fragment's view itself, so the page key and the page view are
	 * one object and an identity check is enough.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Only detaches the view. The fragment stays added, so instantiateItem later reattaches the
	 * same view without a new transaction.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(fragments[position].getView());
	}

	/**
	 * Adds the fragment under its name as tag, with no container id, and
	 * executePendingTransactions runs the commit right away so the view exists before getView is
	 * read. The fragment must return a non-null view, or getView().getParent() throws. The parent
	 * check skips addView for an attached view, because adding a view that already has a parent
	 * throws IllegalStateException.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments[position];
		if (!fragment.isAdded()) { // 如果fragment还没有added
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, fragmentsname[position]);
			ft.commit();

			fragmentManager.executePendingTransactions();
		}

		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView()); // 为viewpager增加布局
		}

		return fragment.getView();
	}

	// 获取当前的页面index
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	// 设置当前的页面index
	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}
	
	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}
	
	/**
	 * POSITION_NONE makes the ViewPager treat every page as changed on each notifyDataSetChanged.
	 * The call at the end of a page switch therefore destroys and re-instantiates pages, which
	 * here means detaching and re-adding the same views.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragmentsname[position];
	}

	// viewpager页面滑动时的监听
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.i("_____onPageScrolled",""+position);
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	// viewpager 页面被选中的监听
	@Override
	public void onPageSelected(int position) {
		System.out.println("onPageSelected"+position);
		// Runs while currentPageIndex still holds the old page. The target is resumed only if it
		// is already added, since instantiateItem may not have run for it yet. Selecting the
		// current page pauses and then resumes the same fragment.
		fragments[currentPageIndex].onPause(); // 调用切换前Fragment的onPause()

		if (fragments[position].isAdded()) {
			fragments[position].onResume(); // 调用切换后Fragment的onResume()
		}
		currentPageIndex = position;

		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}

		notifyDataSetChanged();
	}

	// viewpager状态改变的监听
	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("onPageScrollStateChaned",""+state);
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}


	/**
	 * Tab badge count, which is 0 for every position.
	 */
	@Override
	public int getCount(int position) {
		return 0;
	}

	@Override
	public int getImage(int position) {
		return viewIcons[position];
	}

	@Override
	public int getImageActive(int position) {
		return viewIconsActive[position];
	}
	/**
	 * Same switch sequence as onPageSelected, for switching the page from code. It does not move
	 * the ViewPager itself.
	 */
	public void setPageSelected(int position){
		System.out.println("_____onPageSelected"+position+" ,"+currentPageIndex);
		fragments[currentPageIndex].onPause(); // 调用切换前Fragment的onPause()

		if (fragments[position].isAdded()) {
			fragments[position].onResume(); // 调用切换后Fragment的onResume()
		}
		currentPageIndex = position;


		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}

		notifyDataSetChanged();
	}
}
