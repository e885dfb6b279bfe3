/*
 * Shows the top list of goods of type TopLearn in a pull-to-refresh RecyclerView. After view
 * injection, a LoginDataEvent handler is registered that sends the same request again whenever a
 * login event arrives. initGoods then builds a GoodsDataListAdapter with a custom footer and calls
 * getDatas. getDatas registers the GoodsLearnTopListDataEvent handler and sends the request. That
 * handler replaces the items with the reply's goods array and closes the pull header. Pulls from
 * the top run getDatas again.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.adapter.GoodsDataListAdapter;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsLearnTopListDataEvent;
import com.brasaro.user.event.LoginDataEvent;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_learn)
public class LearnFragment extends CubeFragment implements
        PtrHandler {

    @ViewById(R.id.goods_data_recyclerView)
    public RecyclerView goods_data_recyclerView;

    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;

    private LinearLayoutManager layoutManager;


    private GoodsDataListAdapter mAdapters;

    private ArrayList<JsonData> mListItems = null;

    @AfterViews
    public void afterViews() {

        // Reload the top list once the user has logged in
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            // The login handler sends the same request as getDatas, so its reply reaches the list
            // through the GoodsLearnTopListDataEvent handler.
            public void onEvent(LoginDataEvent event) {

                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("toplist", 1);
                GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.TopLearn, false, false);
            }
        }).tryToRegisterIfNot();

        // Runs after the login handler is set up and before the pull handler; it creates
        // layoutManager, which checkCanDoRefresh reads.
        initGoods();

        swipe_container.setPtrHandler(this);


        final StoreHouseHeader header = new StoreHouseHeader(getActivity());
        // 15 dp of top padding, converted to pixels for the screen density.
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        // The header needs 3000 ms to close after refreshComplete.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        // Feeds the pull progress to the header's text animation.
        swipe_container.addPtrUIHandler(header);

    }


    private void initGoods() {
        layoutManager = new LinearLayoutManager(getActivity());
        goods_data_recyclerView.setLayoutManager(layoutManager);

        goods_data_recyclerView.setHasFixedSize(true);

        // The footer is R.layout.mainfooterview instead of the default footer, and setFooter is
        // then called with the activity.
        mAdapters = new GoodsDataListAdapter(getActivity(), mListItems, GoodsDataListAdapter.LAYOUT_HEADER_DEFAULT, R.layout.mainfooterview);
        mAdapters.setFooter(getActivity());

        goods_data_recyclerView.setAdapter(mAdapters);
        goods_data_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // mListItems is null until the first reply arrives, so the null check comes first.
                // With 10 items, this fires when position 9 is the last one visible.
                if (mListItems != null && layoutManager.findLastVisibleItemPosition() == mListItems.size() - 1) {
                    Log.i("last item: ", "" + layoutManager.findLastVisibleItemPosition());

                }


            }
        });

        getDatas();
    }


    private void getDatas() {

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            // Unlike the comment and favorite lists, this event is not filtered, so every
            // GoodsLearnTopListDataEvent replaces the list.
            public void onEvent(GoodsLearnTopListDataEvent event) {

                // The goods are read from data.goods, and the array replaces the old list.
                mListItems = event.data.optJson("data").optJson("goods").toArrayList();
                mAdapters.setObjects(mListItems);
                swipe_container.refreshComplete();
            }

        }).tryToRegisterIfNot();

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("toplist", 1);
        // "toplist" set to 1 together with TopLearn selects this request. The same request is
        // built in the login handler above.
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.TopLearn, false, false);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is possible only with item 0 fully visible. With nothing laid out, NO_POSITION
        // (-1) blocks it.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }


    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

        getDatas();
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Supplies CubeFragment's view from the same layout named in @EFragment, without a parent.
        return inflater.inflate(R.layout.fragment_learn, null);
    }
}
