/*
 * Shows a paged list of orders with status "1", loaded page by page through a cursor. Requests go
 * out through MyOrdersDataModel.getOrdersList, and the results come back later as a
 * MyOrdersAllDataEvent through EventCenter. The event handler either appends a page or replaces
 * the whole list, depending on the shared getMore flag. Pull-to-refresh and an order-cancel event
 * both restart from the first page. Scrolling to the last item fetches the next page, and the
 * cursor fields tie the scroll listener, the request and the handler together.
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
import com.brasaro.user.event.MyOrdersCancelDataEvent;
import com.brasaro.user.event.MyOrdersAllDataEvent;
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

@EFragment(R.layout.fragment_ordersq)
public class MyOrdersQFragment extends CubeFragment implements PtrHandler {
    @ViewById(R.id.myorders_list_recyclerView)
    public RecyclerView myorders_list_recyclerView;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    private LinearLayoutManager layoutManager;
    private MyOrdersListAdapter mAdapters;//预约单
    private ArrayList<JsonData> mListItems;//数据类
    /**
     * Cursor the server returned for the next page; getDatas sends it as the request cursor.
     */
    private int next_cursor        = 1;
    /**
     * Cursor of the page last requested; while it equals next_cursor, a page request is still
     * pending.
     */
    private int current_cursor     = 1;
    private boolean has_more       = true;
    /**
     * True means the next response is appended; false means it replaces the list.
     */
    private boolean getMore        = true;
    private int lastVisibleItem   = 0;
    private HashMap<String,Object> data = new HashMap<String,Object>();
    @AfterViews
    public void afterViews(){
        initOrders();
        //获取数据
        getDatas(0);
        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, LocalDisplay.dp2px(15),0,0);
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
                // Pages only when idle on the last item and no request is pending. Example: page 1
                // returns next_cursor 2, so 1+1==2 and page 2 is requested with current_cursor set
                // to 2; until the reply sets next_cursor to 3, 2+1!=2 blocks repeat requests.
                if(has_more&&current_cursor+1==next_cursor&&(newState == RecyclerView.SCROLL_STATE_IDLE)&&lastVisibleItem+1==mAdapters.getItemCount()){
                    getMore = true;
                    current_cursor = next_cursor;
                    getDatas(1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept for the idle check above, which cannot ask for scroll deltas.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        // Starts in replace mode so the first response fills the list instead of appending.
        getMore = false;
        //reload the list when an order is cancelled
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersCancelDataEvent event) {
                getDatas(0);
                mAdapters.notifyDataSetChanged();//查询改变
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersAllDataEvent event) {
                // Must match the status "1" that getDatas passes to getOrdersList.
                if (!"1".equals(event.isstatus)) return; // the list of another status
                mListItems = event.data.optJson("data").optJson("orders").toArrayList();
                // These values feed the paging check in onScrollStateChanged; has_more false stops
                // further page loads.
                next_cursor = event.data.optJson("data").optInt("next_cursor");
                has_more = event.data.optJson("data").optBoolean("has_more");
                // Appends after the current last adapter position when paging; otherwise replaces
                // the list and ends any running pull animation.
                if(getMore){
                    mAdapters.addObjects(mListItems,mAdapters.getItemCount());
                }else{
                    mAdapters.setObjects(mListItems);
                    swipe_container.refreshComplete();
                }
            }
        }).tryToRegisterIfNot();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Allows a pull only when the first row is fully visible, so pulling down mid-list scrolls
        // instead of refreshing.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        getDatas(0);
    }

    /**
     * init 0 resets both cursors to page 1 and switches to replace mode; any other value keeps the
     * cursor that the scroll listener already advanced.
     */
    private void getDatas(int init){
        if(init==0){
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }
        // The request map is a field reused across calls, so each key is overwritten every time.
        String token = ACache.get(getActivity()).getAsString("token");
        data.put("next_cursor", next_cursor);
        data.put("token",token);
        data.put("status","1");
        MyOrdersDataModel.getOrdersList(data, "1");
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned here is inflated with no parent, so layout params come only from the
        // inflated file.
        return inflater.inflate(R.layout.fragment_ordersall, null);
    }
}
