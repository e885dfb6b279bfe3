/*
 * Shows one list of comments for a good in a RecyclerView with pull-to-refresh. The fragment
 * arguments supply isComment and good_id. afterViews reads them, then initGoods wires the adapter,
 * registers the result handler and sends the first request, and only then is the refresh header
 * attached. Every load, initial or pulled, goes through getData. The list is replaced only by a
 * CommentsDataEvent whose comm_type equals this fragment's isComment.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.adapter.CommentsListAdapter;
import com.brasaro.user.datamodel.CommentsDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CommentsDataEvent;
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
public class AllcommentsFragment extends CubeFragment implements PtrHandler {

    private ArrayList<JsonData> mListItems;
    @ViewById(R.id.comments_list_recyclerView)
    public RecyclerView comments_list_recyclerView;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    private LinearLayoutManager layoutManager;
    protected String isComment;
    protected String good_id;
    private CommentsListAdapter mAdapters;
    @ViewById(R.id.text_nall)
    protected TextView text_nall;

    @AfterViews
    public void afterViews() {
        // getArguments() must not be null or this line throws NullPointerException; a missing
        // isComment key leaves the field null, so every event is rejected because
        // comm_type.equals(null) is false.
        Bundle bundle = getArguments();
        isComment = bundle.getString("isComment");
        good_id = bundle.getString("good_id");
        initGoods();

        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        // The header's closing animation after refreshComplete lasts 3000 ms.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }

    private void initGoods() {
        layoutManager = new LinearLayoutManager(getActivity());
        comments_list_recyclerView.setLayoutManager(layoutManager);
        mAdapters = new CommentsListAdapter(getActivity(), this.mListItems, CommentsListAdapter.LAYOUT_HEADER_DEFAULT,
                CommentsListAdapter.LAYOUT_FOOTER_DEFAULT);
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
        // Registered before getData() so the handler is already in place when the result event for
        // the first request is posted.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            @SuppressWarnings("unused")
            public void onEvent(CommentsDataEvent event) {
                // Several comment lists can share CommentsDataEvent, so each fragment keeps only
                // events whose comm_type matches its own isComment; for example, a fragment built
                // with isComment "1" ignores an event with comm_type "2".
                if (event.comm_type.equals(isComment)) {
                    // Replaces the whole list with data.comments; nothing is appended or paged.
                    mListItems = event.data.optJson("data").optJson("comments").toArrayList();
                    mAdapters.setItems(mListItems);
                    mAdapters.notifyDataSetChanged();
                    // Closes the pull header for both the initial load and a pulled refresh.
                    swipe_container.refreshComplete();
                    // text_nall shows only while the list is empty.
                    if (mListItems.size() == 0) {
                        text_nall.setVisibility(View.VISIBLE);
                    } else {
                        text_nall.setVisibility(View.GONE);
                    }
                }
            }
        }).tryToRegisterIfNot();

        getData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Pull is allowed only when item 0 is fully visible, that is at the top of the list; with
        // nothing laid out the call returns RecyclerView.NO_POSITION (-1) and the pull is refused.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        getData();
    }

    public void getData() {
        // Only sends the request; the result is applied by the CommentsDataEvent handler, not
        // here.
        CommentsDataModel.getCommentsList(isComment, "good_comments", good_id);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_comments, null);
    }
}
