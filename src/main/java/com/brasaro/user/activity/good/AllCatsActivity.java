/*
 * Shows a two-level category browser: a vertical list of top categories and a two-column grid with
 * the children of the selected one. afterView sets up both adapters with still-empty data, binds a
 * handler for the category reply and only then requests the categories, so the handler is in place
 * when the reply event arrives. The reply fills the list and shows the first category's children
 * in the grid. Tapping a list row calls back into setOnItemClick, which swaps the grid data, and
 * tapping the search field opens the goods search screen.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.Cats2Adapter;
import com.brasaro.user.adapter.Cats3Adapter;
import com.brasaro.user.datamodel.AllCatsDataModel;
import com.brasaro.user.event.AllCatsDataEvent;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_all_cats)
public class AllCatsActivity extends ToolBarBaseActivity implements Cats2Adapter.OnItemClickLitener {
	@ViewById(R.id.activity_all_cats_2) public RecyclerView activity_all_cats_2;
	@ViewById(R.id.activity_all_cats_gv_3) public RecyclerView activity_all_cats_gv_3;
	@ViewById(R.id.goods_search_toolbar) public Toolbar toolbar;
	@ViewById(R.id.action_search)        public EditText action_search;

	private Cats2Adapter mcats2Adapters;
	private Cats3Adapter mcats3Adapters;
	/**
	 * Holds the top-level category array from the latest reply; null until the first
	 * AllCatsDataEvent arrives, and setOnItemClick indexes into it.
	 */
	private JsonData mAllCats = null;
	private JsonData mCats3 = null;
	
	@AfterViews
	public void afterView(){
		initToolbar();

		activity_all_cats_2.setLayoutManager(new LinearLayoutManager(this));
		activity_all_cats_2.setHasFixedSize(true);
		mcats2Adapters=new Cats2Adapter(this, mAllCats, this);
		activity_all_cats_2.setAdapter(mcats2Adapters);

		mcats3Adapters=new Cats3Adapter(this, mCats3);
		// Children are laid out two per row.
		activity_all_cats_gv_3.setLayoutManager(new GridLayoutManager(this, 2));
		activity_all_cats_gv_3.setAdapter(mcats3Adapters);

  		//监听分类返回的数据，并刷新一级和二级分类列表
		EventCenter.bindContainerAndHandler(this,
				new BmSimpleEventHandler() {
					public void onEvent(AllCatsDataEvent event) {
						// Takes the array at data.cats of the reply; each entry's "child" array is
						// what the grid shows for that category.
						mAllCats=event.data.optJson("data").optJson("cats");
						mcats2Adapters.setObjects(mAllCats);
						//默认显示第一个分类的子分类
						mCats3=mAllCats.optJson(0).optJson("child");
						mcats3Adapters.setObjects(mCats3);
					}
				}).tryToRegisterIfNot();


        //调取获取分类的接口
        AllCatsDataModel.getAllCats(1);

	}

    @Click(R.id.action_search)
    void buttonClicked() {
        Intent intent = new Intent(this, GoodsSearchActivity_.class);
        startActivity(intent);
    }

	private void initToolbar(){
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllCatsActivity.this.onBackPressed();
			}
		});
	}
	@Override
	public void setOnItemClick(int position) {
		// position indexes the same cats array given to the list adapter, so tapping row 2 shows
		// cats[2].child in the grid; this relies on the event handler having set mAllCats first.
		mcats3Adapters.setObjects(mAllCats.optJson(position).optJson("child"));
	}
}
