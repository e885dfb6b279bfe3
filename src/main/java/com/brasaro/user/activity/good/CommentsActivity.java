/*
 * Shows a good's rating summary above four tabs of comment lists. Once the extras are injected it
 * requests the comment list for good_id. afterView sets up the toolbar, builds the tabs and binds
 * a handler for CommentsDataEvent, which fills the summary from data.statistics through initstar.
 * Each tab is an AllcommentsFragment_ given good_id and a filter code, and the tab strip is styled
 * after the pager is attached.
 */
package com.brasaro.user.activity.good;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.FragmentViewPagerAdapter;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CommentsDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.fragment.AllcommentsFragment_;
import com.brasaro.user.util.Utils;
import com.brasaro.user.widget.PagerSlidingTabStrip;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.commentsheaderview)
public class CommentsActivity extends ToolBarBaseActivity {
	protected static final String TAG = "CommentsActivity";
	private DisplayMetrics dm;

	@ViewById(R.id.main_toolbar) public RelativeLayout main_toolbar;
	@ViewById(R.id.tabs)         public PagerSlidingTabStrip tabs;
	@ViewById(R.id.pager)        public ViewPager pager;

	@ViewById(R.id.text_service)
	protected TextView text_service;//服务态度
	@ViewById(R.id.text_response)
	protected TextView text_response;//商家响应
	@ViewById(R.id.text_description)
	protected TextView text_description;

	@ViewById(R.id.total_score)
	protected TextView total_score;
	
	@ViewById(R.id.star_service)
	protected RatingBar star_service;
	@ViewById(R.id.star_response)
	protected RatingBar star_response;
	@ViewById(R.id.star_description)
	protected RatingBar star_description;
	@ViewById(R.id.total_star)
	protected RatingBar total_star;//总星
	@ViewById(R.id.total_ren)
	protected TextView total_ren;//人数

	 /**
	  * Summary object from the latest reply; null until a CommentsDataEvent arrives, and initstar
	  * is only called after the handler sets it.
	  */
	 JsonData statistics = null;
	 
	@Extra
	String good_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	public void afterView(){

		Toolbar toolbar=(Toolbar)findViewById(R.id.comm_toolbar);
		setSupportActionBar(toolbar);
		Utils.toolBarUtil(toolbar, "评价详情", this);

		initFragments();

		EventCenter.bindContainerAndHandler(this,
				new BmSimpleEventHandler() {
					public void onEvent(CommentsDataEvent event) {
						statistics=event.data.optJson("data").optJson("statistics");
						initstar();
					}
				}).tryToRegisterIfNot();

	}
	/**
	 * Each statistic is shown twice, as stars and as text: a score string of "4.5" gives 4.5 stars
	 * and the label "4.5分".
	 */
	private void initstar(){
	       //显示平均评分
			
			total_score.setText(statistics.optString("score")+"分");
			total_star.setRating(Float.valueOf(statistics.optString("score")));
			total_ren.setText("共有"+statistics.optString("total_count")+"人评论");
			
			star_service.setRating(Float.valueOf(statistics.optString("service")));
			text_service.setText(statistics.optString("service")+"分");
			star_response.setRating(Float.valueOf(statistics.optString("response")));
			text_response.setText(statistics.optString("response")+"分");
			star_description.setRating(Float.valueOf(statistics.optString("description")));
			text_description.setText(statistics.optString("description")+"分");
	}
	
	@AfterExtras
	public void doSomethingAfterExtrasInjection() {
	 	// The first argument "4" is the same code that initFragments gives to the all-comments
	 	// tab.
	 	CommentsDataModel.getCommentsList("4","good_comments",good_id);
	}

	private void initFragments() {  
        final Fragment[] fragments = new Fragment[4];
        
		for(int i = 0;i<4;i++){
			AllcommentsFragment_ allcommentsFragment = new AllcommentsFragment_();
	        Bundle bundle = new Bundle();
	        bundle.putString("good_id",good_id);
	        // isComment counts down from 4: tabs 0 to 3 get "4", "3", "2" and "1", which pair with
	        // the titles all, good, middle and bad below. The good tab gets "3", the same as the
	        // good score in the edit screen.
	        bundle.putString("isComment",""+(4-i));
	        allcommentsFragment.setArguments(bundle);
	 
			fragments[i] = allcommentsFragment;
		}
		String[] fragmentsname=new String[]{getString(R.string.goods_comments_all),getString(R.string.goods_comments_good),getString(R.string.goods_comments_middle),getString(R.string.goods_comments_bad)};
		int[] viewIcons=new int[]{0,0,0,0};
		 
		// dm must be set here, before setTabsValue, which converts dp and sp sizes with it.
		dm = getResources().getDisplayMetrics();
		FragmentViewPagerAdapter adapter=new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments,fragmentsname,viewIcons,new int[]{0,0,0,0}); 
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(adapter);
		// With four pages, a limit of 4 covers every other page, so no fragment is torn down while
		// the user swipes between tabs.
		pager.setOffscreenPageLimit(4);
		tabs.setViewPager(pager);
		setTabsValue();
	}

	/**
	 * Sizes are converted to pixels with the display metrics; for example, at density 2.0 the 4dp
	 * indicator is 8px tall, and the 16sp text also follows the user's font scale.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(getResources().getColor(R.color.lin_color));
		// 设置Tab底部线的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab Title文字大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
	}
}
