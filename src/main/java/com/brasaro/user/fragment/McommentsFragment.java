/*
 * Lists the comments of one goods item in a RecyclerView inside a pull-to-refresh frame.
 * afterViews builds the list and fires the first request, then installs this fragment as the
 * refresh handler with a "brasaro" StoreHouse header. Each request, whether at start or on pull,
 * goes out through CommentsDataModel. Its reply comes back as a CommentsDataEvent, whose handler
 * replaces the whole list and closes the refresh header; there is no paging. The fragment's
 * arguments must carry "good_id".
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.adapter.CommentsListAdapter;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.CommentsDataEvent;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_comments)
public class McommentsFragment extends CubeFragment implements PtrHandler {

    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    @ViewById(R.id.comments_list_recyclerView)
    public RecyclerView comments_list_recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until the first reply arrives; the adapter is built with this null list.
     */
    private ArrayList<JsonData> mListItems;
    private CommentsListAdapter mAdapters;
    @AfterViews
    public void afterViews(){
        initGoods();
        swipe_container.setPtrHandler(this);
        // header
        final StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        // After a refresh finishes, the header takes 3000 ms to close.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }
    private void initGoods(){
        layoutManager = new LinearLayoutManager(getActivity());
        comments_list_recyclerView.setLayoutManager(layoutManager);
        mAdapters = new CommentsListAdapter(getActivity(), mListItems, CommentsListAdapter.LAYOUT_HEADER_DEFAULT, CommentsListAdapter.LAYOUT_FOOTER_DEFAULT);
        comments_list_recyclerView.setHasFixedSize(true);
        comments_list_recyclerView.setAdapter(mAdapters);
        // This listener only forwards to the base class and adds no load-more behaviour.
        comments_list_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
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
        // A pull is allowed only when the first row is fully visible, that is, when the list is
        // scrolled to the top. When no row is fully visible the call returns -1 and the pull is
        // refused.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        getDatas();
    }
    private void getDatas(){
        // The handler is bound to this fragment and registered before the request below is sent,
        // so the reply has a listener when it arrives.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(CommentsDataEvent event) {
                // Other lists share CommentsDataEvent, so only replies tagged with type "2", the
                // one this fragment requests, are taken.
                if (!"2".equals(event.comm_type)) return; // the list reply of another tab
                // The list is replaced rather than appended to, so the first load and a
                // pull-to-refresh end in the same state.
                mListItems = event.data.optJson("data").optJson("comments").toArrayList();
                mAdapters.setObjects(mListItems);
                // Called on every reply, including the first load, when no pull is in progress.
                swipe_container.refreshComplete();
            }
        }).tryToRegisterIfNot();
        // Type "2" here and in the handler's check must stay equal, or every reply is dropped.
        CommentsDataModel.getCommentsList("2","good_comments",getArguments().getString("good_id"));
    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_comments,null);
    }
}
