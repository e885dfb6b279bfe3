/*
 * Shows the user's orders in four swipeable tabs, each a MyOrdersAllFragment_ filtered by a status
 * argument. afterView binds a handler for the order-count reply and then requests the counts with
 * the cached token. initFragments builds the pages and the tab strip only when that reply arrives,
 * so the pager stays empty until then. The tag_back extra decides whether the toolbar arrow and
 * the back key go back normally or open the main activity. A result from any started activity
 * posts a MyOrdersRefreshDataEvent so the tabs reload.
 */
package com.brasaro.user.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import com.brasaro.user.R;
import com.brasaro.user.activity.MainActivity_;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.OrderFragmentViewPagerAdapter;
import com.brasaro.user.datamodel.MyOrdersCountDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersCountDataEvent;
import com.brasaro.user.event.MyOrdersRefreshDataEvent;
import com.brasaro.user.fragment.MyOrdersAllFragment_;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.widget.PagerSlidingTabStrip;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myorders)
public class MyOrdersActivity extends ToolBarBaseActivity
{
    protected static final String TAG = "MyOrdersActivity";
	@ViewById(R.id.pager)
	public ViewPager pager;
	@ViewById(R.id.tabs)
	public PagerSlidingTabStrip tabs;
    /**
     * Optional extra: only an explicit false changes navigation, and a missing extra keeps the
     * default of going back.
     */
    @Extra
    Boolean tag_back;

	private DisplayMetrics dm;
	private JsonData myOrdersCount;

	private boolean tagback=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Records this screen with AddActivityUtil, the registry that MyOrdersCancelActivity calls
        // finishAll on after a successful cancel.
        AddActivityUtil.addActivity(this);
		super.onCreate(savedInstanceState);
		if(tag_back!=null){
			if(tag_back==false){
				tagback=tag_back;
			}
		}

	}
	@AfterViews
	public void afterView(){
		Toolbar toolbar= (Toolbar)findViewById(R.id.comm_toolbar);
		toolbar.setTitle("我的订单");
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tagback){
					onBackPressed();
				}else{
					Intent intent = new Intent(MyOrdersActivity.this, MainActivity_.class);
					startActivity(intent);
				}

			}
		});

		final ACache mCache = ACache.get(MyOrdersActivity.this);

		EventCenter.bindContainerAndHandler(MyOrdersActivity.this, new BmSimpleEventHandler(){
			public void onEvent(MyOrdersCountDataEvent event) {
				// Keeps the "count" object for initFragments, which reads its "s", "q" and "f"
				// entries for the tab labels.
				myOrdersCount = event.data.optJson("data").optJson("count");
				initFragments();
	        }
		}).tryToRegisterIfNot();

		MyOrdersCountDataModel.getOrdersCount(mCache.getAsString("token"));
	}

	private void initFragments() {
		// Tabs and their status arguments: tab 0 gets "0", tab 1 "4", tab 2 "1" and tab 3 "2". The
		// label and count arrays below must keep the same order.
		Fragment[] fragments = new Fragment[4];
		for (int i = 0; i < 4; i++) {
			MyOrdersAllFragment_ allFragment = new MyOrdersAllFragment_();
			Bundle bundle = new Bundle();
			if(i==0){
				bundle.putString("isstatus","0");
			}else if(i==1){
				bundle.putString("isstatus","4");
			}else if(i==2){
				bundle.putString("isstatus","1");
			}else if(i==3){
				bundle.putString("isstatus","2");
			}

			allFragment.setArguments(bundle);
			fragments[i] = allFragment;
		}

		String[] fragmentsname = {getString(R.string.myinfo_myorders_all),
                getString(R.string.myinfo_myorders_s),
                getString(R.string.myinfo_myorders_q),
                getString(R.string.myinfo_myorders_f)};

		// The first tab carries no count; for example an "s" value of 3 makes the second tab's
		// number "(3)".
		String[] fragmentsnumber = {
				"",
				"(" + myOrdersCount.optString("s") + ")",
				"(" + myOrdersCount.optString("q") + ")",
				"(" + myOrdersCount.optString("f") + ")"
		};

		// dm must be set here because setTabsValue uses it to convert the 4 dp indicator height
		// and the 16 sp text size.
		dm = getResources().getDisplayMetrics();

		OrderFragmentViewPagerAdapter adapter = new OrderFragmentViewPagerAdapter(getSupportFragmentManager(), fragments, fragmentsname, fragmentsnumber);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(adapter);
		// A limit of 4 is more than the three neighbours any page can have, so every tab stays
		// loaded once it has been created.
		pager.setOffscreenPageLimit(4);

		tabs.setViewPager(pager);
		setTabsValue();
	}

	private void setTabsValue() {

		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		tabs.setDividerColor(getResources().getColor(R.color.order_lin));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				dm));

		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
	}

	// The payment result of a list row's pay button (MyOrdersListAdapter): the tabs load again.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EventCenter.getInstance().post(new MyOrdersRefreshDataEvent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(tagback){
				onBackPressed();
			}else{
				Intent intent = new Intent(this, MainActivity_.class);
				startActivity(intent);
			}
		}
		// Returns false for every key, including back after it has been handled here.
		return false;
	}

}
