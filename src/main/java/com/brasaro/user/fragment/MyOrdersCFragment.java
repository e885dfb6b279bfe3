/*
 * Shows the user's orders with status "3" as a paged list with pull-to-refresh. initOrders binds
 * the list, a scroll listener and two event handlers, and afterViews then requests the first page.
 * Replies arrive as MyOrdersAllDataEvent. The getMore flag, set before each request, tells the
 * handler whether to replace the list (first load, pull, refresh event) or append the next page
 * (scroll to the end). The cursor fields allow only one page request to be pending at a time.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.adapter.MyOrdersListAdapter;
import com.brasaro.user.datamodel.MyOrdersDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersAllDataEvent;
import com.brasaro.user.event.MyOrdersRefreshDataEvent;
import com.brasaro.user.util.ACache;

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

@EFragment(R.layout.fragment_ordersc)
public class MyOrdersCFragment extends CubeFragment implements PtrHandler {

    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    @ViewById(R.id.myorders_list_recyclerView)
    public RecyclerView myorders_list_recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<JsonData> mListItems;
    private MyOrdersListAdapter mAdapters;
    /**
     * The cursor the server returned for the next page; it is sent as "next_cursor" in every
     * request.
     */
    private int next_cursor = 1;
    /**
     * The page last asked for. While a load-more is pending it equals next_cursor, which blocks
     * further load-more until the reply raises next_cursor.
     */
    private int current_cursor = 1;
    private boolean has_more = true;
    /**
     * True when the pending request is a load-more whose rows are appended; false when they
     * replace the list.
     */
    private boolean getMore = true;
    private int lastVisibleItem = 0;
    /**
     * Reused for every request; each put overwrites the earlier value for its key.
     */
    private HashMap<String,Object> data = new HashMap<String,Object>();
    @AfterViews
    public void afterViews(){
        initOrders();
        // Runs after initOrders, so the reply handler is registered before the first request goes
        // out.
        getDatas(0);
        swipe_container.setPtrHandler(this);
        // header
        final StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }
    private void initOrders(){
        layoutManager = new LinearLayoutManager(getActivity());
        myorders_list_recyclerView.setLayoutManager(layoutManager);
        mAdapters = new MyOrdersListAdapter(getActivity(), mListItems, MyOrdersListAdapter.LAYOUT_HEADER_DEFAULT, MyOrdersListAdapter.LAYOUT_FOOTER_DEFAULT);
        myorders_list_recyclerView.setHasFixedSize(true);
        myorders_list_recyclerView.setAdapter(mAdapters);
        myorders_list_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when the server reported more rows, the last reply has arrived,
                // scrolling has stopped and the last row is visible. Example: after the first
                // reply, next_cursor is 2 and current_cursor is 1, so 1+1==2 passes.
                // current_cursor then becomes 2, and the check fails until a reply sets
                // next_cursor to 3. A cursor that does not step by exactly one stops load-more.
                if(has_more && current_cursor+1==next_cursor && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapters.getItemCount()){
                    getMore = true;
                    current_cursor = next_cursor;
                    getDatas(1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on each scroll because onScrollStateChanged reports only the state, not
                // positions.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        getMore = false;
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersAllDataEvent event) {
                // All order tabs share MyOrdersAllDataEvent, so only replies for status "3" are
                // taken.
                if (!"3".equals(event.isstatus)) return; // the list of another status
                mListItems = event.data.optJson("data").optJson("orders").toArrayList();
                next_cursor = event.data.optJson("data").optInt("next_cursor");
                has_more = event.data.optJson("data").optBoolean("has_more");
                if(getMore){
                    // Appends at the adapter's current end. The refresh header is closed only on
                    // the replace path.
                    mAdapters.addObjects(mListItems,mAdapters.getItemCount());
                }else{
                    mAdapters.setObjects(mListItems);
                    swipe_container.refreshComplete();
                }
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersRefreshDataEvent event) {
                // Any sender of this event reloads this list from the first page.
                getDatas(0);
            }
        }).tryToRegisterIfNot();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull is allowed only from the top; when no row is fully visible the call returns -1
        // and the pull is refused.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        getDatas(0);
    }
    private void getDatas(int init){
        // An init of 0 resets paging to page 1 and puts the handler in replace mode. Any other
        // value keeps the cursors and the getMore set by the caller.
        if(init==0){
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }
        String token = ACache.get(getActivity()).getAsString("token");
        data.put("next_cursor",next_cursor);
        data.put("token",token);
        // Status "3" here, in the getOrdersList tag and in the handler's check must agree, or the
        // reply is ignored.
        data.put("status", "3");
        MyOrdersDataModel.getOrdersList(data, "3");
    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ordersall,null);
    }
}
