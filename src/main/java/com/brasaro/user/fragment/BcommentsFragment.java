/*
 * Shows a pull-to-refresh list of comments for one good, whose id comes from the fragment's
 * good_id argument. After view injection, initGoods sets up a vertical RecyclerView with a
 * CommentsListAdapter and calls getDatas. getDatas registers a handler for CommentsDataEvent and
 * sends the request with comment type "1". The reply arrives as an event, is filtered by that
 * type, and replaces the adapter's items. A pull from the top calls getDatas again, and
 * refreshComplete in the handler closes the header.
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
import com.brasaro.user.event.CommentsDataEvent;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;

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
public class BcommentsFragment extends CubeFragment implements
        PtrHandler {

    @ViewById(R.id.comments_list_recyclerView)
    public RecyclerView comments_list_recyclerView;

    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;

    private LinearLayoutManager layoutManager;
    private CommentsListAdapter mAdapters;

    private ArrayList<JsonData> mListItems;

    @AfterViews
    public void afterViews() {

        initGoods();

        // With this fragment as handler, each pull asks checkCanDoRefresh and then calls
        // onRefreshBegin.
        swipe_container.setPtrHandler(this);
        final StoreHouseHeader header = new StoreHouseHeader(getActivity());
        // Adds 15 dp of top padding, converted to pixels for the screen density.
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        // The header takes 3000 ms to close after refreshComplete is called.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        // As a UI handler, the header gets the pull progress and animates its text with it.
        swipe_container.addPtrUIHandler(header);

    }


    private void initGoods() {
        layoutManager = new LinearLayoutManager(getActivity());
        comments_list_recyclerView.setLayoutManager(layoutManager);
        mAdapters = new CommentsListAdapter(getActivity(), mListItems, CommentsListAdapter.LAYOUT_HEADER_DEFAULT, CommentsListAdapter.LAYOUT_FOOTER_DEFAULT);
        comments_list_recyclerView.setHasFixedSize(true);
        comments_list_recyclerView.setAdapter(mAdapters);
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
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts only when item 0 is fully visible, that is, when the list is at its top.
        // When nothing is laid out, LinearLayoutManager returns NO_POSITION (-1), so the pull is
        // refused.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        getDatas();
    }

    private void getDatas() {


        // The handler is registered before the request is sent, so the reply event has a listener
        // when it arrives.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            public void onEvent(CommentsDataEvent event) {
                // CommentsDataEvent also carries GcommentsFragment's type "3" replies, so only
                // replies to this list's type "1" request are used.
                if (!"1".equals(event.comm_type)) return; // the list reply of another tab

                // The comments sit at data.comments in the reply. The whole array replaces the old
                // list; nothing is appended.
                mListItems = event.data.optJson("data").optJson("comments").toArrayList();
                mAdapters.setObjects(mListItems);
                // Closes the pull header; this also runs for the first load started from
                // initGoods.
                swipe_container.refreshComplete();
            }

        }).tryToRegisterIfNot();

        // Needs an arguments Bundle holding good_id. "1" must match the type checked in the
        // handler above.
        CommentsDataModel.getCommentsList("1", "good_comments",getArguments().getString("good_id"));

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // CubeFragment takes its view from here; the layout matches the one named in @EFragment
        // and is inflated without a parent.
        return inflater.inflate(R.layout.activity_comments, null);
    }
}
