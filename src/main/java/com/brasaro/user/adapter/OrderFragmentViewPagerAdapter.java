/*
 * Feeds a ViewPager from a fixed array of fragments, using each fragment's own root view as the
 * page key, and also listens for page changes. Each fragment is added to the FragmentManager,
 * tagged with its name, the first time it is shown, and it stays added; paging only attaches and
 * detaches its view. On each selection the outgoing fragment gets onPause and the incoming one
 * gets onResume, and currentPageIndex records which page is active. Titles come from
 * fragmentsname. The tab strip reads icon and count arrays that each constructor fills
 * differently.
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

/**
 * Viewpager 切换Pager Fragment 的适配器
 * 负责在用户滑动ViewPager时、响应Fragment的生命周期事件，并调用Fragment的onPause和onResume方法
 * 
 * fragments[] fragments Fragment数组
 * fragmentsname[] fragmentsname Fragment名称数组
* 
*/
public class OrderFragmentViewPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener,PagerSlidingTabStrip.TitleLinProvider {
	/**
	 * Index of the fragment treated as active. It starts at 0, so the first selection pauses
	 * fragment 0.
	 */
	private int currentPageIndex = 0;
	private Fragment[] fragments;
	private String[] fragmentsname;
	/**
	 * Set only by the constructor that takes commentnums; getnumber reads it.
	 */
	private String[] fragmentsnumber;
	private FragmentManager fragmentManager;
	private OnExtraPageChangeListener onExtraPageChangeListener;
	//指示图标
	private int[] viewIcons;
	/**
	 * The first constructor fills both icon arrays with zeros, one entry per page name. The second
	 * takes them from the caller. The third leaves them null.
	 */
	private int[] viewIconsActive;
	private Boolean isVisibleToUser;
	
	public OrderFragmentViewPagerAdapter(FragmentManager fragmentManager,
			Fragment[] fragments, String[] fragmentsname) {
		super();
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		this.fragmentsname = fragmentsname;
		// One zero entry per page name goes into each icon array.
		int leng = fragmentsname.length;
		this.viewIcons=new int [leng];
		this.viewIconsActive= new int [leng];
		for(int i=0;i<leng;i++){
			viewIcons[i]=0;
			viewIconsActive[i]=0;
		}

	}

	public OrderFragmentViewPagerAdapter(FragmentManager fragmentManager,
										 Fragment[] fragments, String[] fragmentsname,int[] viewIcons,int[] viewIconsActive) {
		super();
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		this.fragmentsname = fragmentsname;
		this.viewIcons=viewIcons;
		this.viewIconsActive= viewIconsActive;

	}

	public OrderFragmentViewPagerAdapter(FragmentManager fragmentManager,
										 Fragment[] fragments, String[] fragmentsname,String[] commentnums) {
		super();
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		this.fragmentsname = fragmentsname;
		this.fragmentsnumber=commentnums;
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This match holds because instantiateItem returns the fragment's view itself as the page
        // key.
        return view == object;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached. The fragment stays added, so instantiateItem can reattach its
		// view without a new transaction.
		container.removeView(fragments[position].getView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments[position];
		if (!fragment.isAdded()) { // 如果未被创建成功，需要先创建
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(fragment, fragmentsname[position]);
			ft.commit();
			// Runs the add at once so that the fragment's view exists before getView() is used
			// just below.
			fragmentManager.executePendingTransactions();

		}

		// Adds the view only when it has no parent, because Android throws if a view that already
		// has a parent is added again.
		if (fragment.getView().getParent() == null) {
			container.addView(fragment.getView()); // 为viewpager增加布局
		}

		return fragment.getView();
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	public OnExtraPageChangeListener getOnExtraPageChangeListener() {
		return onExtraPageChangeListener;
	}
	@Override
	public int getItemPosition(Object object){
		// POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
		// so each refresh re-runs destroyItem and instantiateItem for the attached pages.
		return POSITION_NONE;
	}

	public void setOnExtraPageChangeListener(
			OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	public interface OnExtraPageChangeListener {
		public void onExtraPageSelected(int position);

		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onExtraPageScrollStateChanged(int state);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return fragmentsname[position];
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.i("_____onPageScrolled", ""+position);
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		System.out.println("onPageSelected"+position);
		// Must run before currentPageIndex is updated below, since it still names the page being
		// left. Reselecting the same position pauses and then resumes the same fragment.
		fragments[currentPageIndex].onPause(); // 调用切走的Fragment的onPause（）方法
		// A fragment that has not been added yet has not been created, so its onResume is skipped.
		if (fragments[position].isAdded()) {
			fragments[position].onResume(); // 调用切换到的Fragment的onResume（）方法
		}
		currentPageIndex = position;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
		// Because getItemPosition returns POSITION_NONE, this rebuilds the attached pages.
		notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("onPageScrollStateChaned", ""+state);
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
		
	}

	@Override
	public int getCount(int position) {
		return 0;
	}

	@Override
	public String getnumber(int position) {
		return fragmentsnumber[position];
	}

	/**
	 * Runs the same steps as onPageSelected for code that changes the page itself. It pauses,
	 * resumes and notifies, but does not move the ViewPager.
	 */
	public void setPageSelected(int position) {
		System.out.println("_____onPageSelected"+position+" ,"+currentPageIndex);
		fragments[currentPageIndex].onPause(); // 调用切走的Fragment的onPause（）方法
		if (fragments[position].isAdded()) {
			fragments[position].onResume(); // 调用切换到的Fragment的onResume（）方法
		}
		currentPageIndex = position;
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
		notifyDataSetChanged();
	}
	
}
