/*
 * Shows the user's orders with status "2" as a paged list with pull-to-refresh. initOrders sets up
 * the list, a scroll listener and handlers for the orders reply and the refresh event, and
 * afterViews then asks for the first page. The getMore flag, set before each request, decides
 * whether the reply replaces the list (start, pull, refresh event) or is appended (scroll to the
 * end). The two cursors keep at most one page request pending.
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

@EFragment(R.layout.fragment_ordersf)
public class MyOrdersFFragment extends CubeFragment implements PtrHandler {

    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    @ViewById(R.id.myorders_list_recyclerView)
    public RecyclerView myorders_list_recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<JsonData> mListItems;
    private MyOrdersListAdapter mAdapters;
    /**
     * The next page's cursor from the last reply; every request sends it as "next_cursor".
     */
    private int next_cursor = 1;
    /**
     * The page last requested. It equals next_cursor while a load-more is pending, which blocks a
     * second one until the reply advances next_cursor.
     */
    private int current_cursor = 1;
    private boolean has_more = true;
    /**
     * Tells the reply handler to append (true) or to replace the list and close the header
     * (false).
     */
    private boolean getMore = true;
    private int lastVisibleItem = 0;
    /**
     * One map is shared by all requests; each put replaces the previous value for its key.
     */
    private HashMap<String,Object> data = new HashMap<String,Object>();
    @AfterViews
    public void afterViews(){
        initOrders();
        // Called after initOrders so the reply handler is already registered when the first
        // request goes out.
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
                // Requires more rows on the server, no pending page, an idle scroll and the last
                // row in view. Example: the first reply sets next_cursor to 2 while current_cursor
                // is 1, so the check passes once. current_cursor then becomes 2, and the check
                // stays false until the reply sets next_cursor to 3. A cursor that does not step
                // by one disables load-more.
                if(has_more && current_cursor+1==next_cursor && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapters.getItemCount()){
                    getMore = true;
                    current_cursor = next_cursor;
                    getDatas(1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept up to date here because onScrollStateChanged gets only the new state, not
                // positions.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        getMore = false;
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersAllDataEvent event) {
                // The reply event is shared by all order tabs; only replies for status "2" belong
                // to this list.
                if (!"2".equals(event.isstatus)) return; // the list of another status
                mListItems = event.data.optJson("data").optJson("orders").toArrayList();
                next_cursor = event.data.optJson("data").optInt("next_cursor");
                has_more = event.data.optJson("data").optBoolean("has_more");
                if(getMore){
                    // Appends at the adapter's end; the refresh header is closed only when the
                    // list is replaced.
                    mAdapters.addObjects(mListItems,mAdapters.getItemCount());
                }else{
                    mAdapters.setObjects(mListItems);
                    swipe_container.refreshComplete();
                }
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersRefreshDataEvent event) {
                // Posting this event from anywhere reloads this list from page 1.
                getDatas(0);
            }
        }).tryToRegisterIfNot();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull starts only at the top of the list; with no row fully visible the call returns -1
        // and the pull is refused.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        getDatas(0);
    }
    private void getDatas(int init){
        // With 0, paging restarts at page 1 in replace mode. Other values send the cursor and
        // getMore already set by the scroll listener.
        if(init==0){
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }
        String token = ACache.get(getActivity()).getAsString("token");
        data.put("next_cursor",next_cursor);
        data.put("token",token);
        // Status "2" must match the tag passed to getOrdersList and the handler's check, or the
        // reply is ignored.
        data.put("status", "2");
        MyOrdersDataModel.getOrdersList(data, "2");
    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ordersall,null);
    }
}
