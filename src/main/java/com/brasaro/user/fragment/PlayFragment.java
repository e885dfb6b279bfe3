/*
 * Shows a single, unpaged top list of goods (toplist 2, TopPlay request) in a pull-to-refresh
 * list. getDatas registers a handler for GoodsPlayTopListDataEvent through EventCenter and then
 * sends the request. When the response arrives, the handler replaces the adapter's contents and
 * ends the refresh animation. A LoginDataEvent sends the same request again, so the list reloads
 * after a login. Pulling down from the top triggers getDatas again.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.adapter.GoodsDataListAdapter;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsPlayTopListDataEvent;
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

@EFragment(R.layout.fragment_play)
public class PlayFragment extends CubeFragment implements PtrHandler {
    @ViewById(R.id.goods_data_recyclerView)
    public RecyclerView goods_data_recyclerView;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    private LinearLayoutManager layoutManager;
    private GoodsDataListAdapter mAdapters;//商品卡片
    private ArrayList<JsonData> mListItems;//数据类
    @AfterViews
    public void afterViews(){
        //reload the top list after login
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            // Sends the same request as getDatas but does not register a handler; it relies on
            // getDatas having registered the response handler already.
            public void onEvent(LoginDataEvent event) {
                HashMap<String,Object> data = new HashMap<String,Object>();
                data.put("toplist",2);
                GoodsListDataModel.getGoodsList(data,GoodsListDataModel.GoodsListRequestType.TopPlay,false,false);
            }
        }).tryToRegisterIfNot();
        // initGoods also makes the first request, before the pull handler and header are attached.
        initGoods();
        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, LocalDisplay.dp2px(15),0,0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        // The header stays open for 3000 ms while it closes after a refresh.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }

    private void initGoods(){
        layoutManager = new LinearLayoutManager(getActivity());
        goods_data_recyclerView.setLayoutManager(layoutManager);
        // mListItems is still null here; rows first appear when the event handler calls
        // setObjects.
        mAdapters = new GoodsDataListAdapter(getActivity(), mListItems, GoodsDataListAdapter.LAYOUT_HEADER_DEFAULT,R.layout.mainfooterview);
        mAdapters.setFooter(getActivity());
        goods_data_recyclerView.setHasFixedSize(true);
        goods_data_recyclerView.setAdapter(mAdapters);
        // The listener only forwards to super; this list has no paging.
        goods_data_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        getDatas();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Allows a pull only when the first row is fully visible, so pulling down mid-list scrolls
        // the list.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        getDatas();
    };
    private void getDatas(){
        // Runs on every initial load and every refresh; the handler is registered before the
        // request goes out so that the response event has a receiver.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsPlayTopListDataEvent event) {
                // Takes data.goods from the response and replaces the whole list each time, so no
                // rows from earlier loads remain.
                mListItems = event.data.optJson("data").optJson("goods").toArrayList();
                mAdapters.setObjects(mListItems);
                // Called for the first load as well, when no pull is in progress.
                swipe_container.refreshComplete();
            }
        }).tryToRegisterIfNot();
        HashMap<String,Object> data = new HashMap<String,Object>();
        // Same parameters as the login handler; the two requests must stay in step to load the
        // same list.
        data.put("toplist",2);
        GoodsListDataModel.getGoodsList(data,GoodsListDataModel.GoodsListRequestType.TopPlay,false,false);
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play, null);
    }
}
