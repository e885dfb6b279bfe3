/*
 * Shows a paged list of orders for the status passed in the "isstatus" argument, with
 * pull-to-refresh and loading more when scrolling reaches the end. getDatas fills a request map
 * and calls MyOrdersDataModel.getOrdersList, and the list changes only inside the
 * MyOrdersAllDataEvent handler, which acts only on events whose status equals this fragment's. The
 * getMore flag chooses between replacing the adapter contents (first page) and appending to them
 * (later pages). Cancel and refresh events and the pull gesture all restart from cursor 1.
 * current_cursor and next_cursor together stop a second page request from being sent before the
 * previous reply has moved next_cursor on.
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
import com.brasaro.user.event.MyOrdersCancelDataEvent;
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

@EFragment(R.layout.fragment_ordersall)
public class MyOrdersAllFragment extends CubeFragment implements PtrHandler {

    @ViewById(R.id.myorders_list_recyclerView)
    public RecyclerView myorders_list_recyclerView;
    private MyOrdersListAdapter mAdapters;
    private LinearLayoutManager layoutManager;
    private ArrayList<JsonData> mListItems;
    /**
     * Cursor taken from the last reply; it is sent as the page to fetch.
     */
    private int next_cursor = 1;
    /**
     * Cursor of the page requested most recently; kept one below next_cursor while no load is
     * pending.
     */
    private int current_cursor = 1;
    private boolean has_more = true;
    private boolean getMore = true;
    private int lastVisibleItem = 0;
    private HashMap<String, Object> data = new HashMap<>();
    private String isstatus;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;

    private String eventstatus = "6";

    @AfterViews
    public void afterViews() {
        // The arguments must hold "isstatus"; if it is null, the equals check in the data handler
        // never matches and no list is shown.
        isstatus = getArguments().getString("isstatus");
        // initOrders registers the event handlers before getDatas sends the first request, so the
        // reply has a handler to reach.
        initOrders();
        getDatas(0);
        // With this fragment as handler, the pull gesture asks checkCanDoRefresh first and then
        // calls onRefreshBegin.
        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brightkids");
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }

    private void initOrders() {
        layoutManager = new LinearLayoutManager(getActivity());
        myorders_list_recyclerView.setLayoutManager(layoutManager);
        // mListItems is still null here; rows are supplied later through setObjects or addObjects
        // in the data handler.
        mAdapters = new MyOrdersListAdapter(getActivity(), mListItems, MyOrdersListAdapter.LAYOUT_HEADER_DEFAULT, MyOrdersListAdapter.LAYOUT_FOOTER_DEFAULT);
        myorders_list_recyclerView.setHasFixedSize(true);
        myorders_list_recyclerView.setAdapter(mAdapters);
        myorders_list_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: after the first reply, current_cursor is 1 and next_cursor is 2, so an
                // idle stop on the last row sets current_cursor to 2 and asks for page 2; until
                // that reply sets next_cursor to 3, 2 + 1 != 2 blocks repeats.
                if (has_more && (current_cursor + 1) == next_cursor && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapters.getItemCount()) {
                    getMore = true;
                    current_cursor = next_cursor;
                    getDatas(1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored on every scroll so the idle check above can tell whether the last row is
                // visible.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        // The first reply must replace the list, not append to it.
        getMore = false;
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersCancelDataEvent event) {
                getDatas(0);
            }
        }).tryToRegisterIfNot();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersAllDataEvent event) {
                // The event's status is kept, and only replies for this fragment's status change
                // the list.
                eventstatus = event.isstatus;
                if (eventstatus.equals(isstatus)) {
                    // Rows are read from data.orders, and the cursor and has_more flag from the
                    // same data object.
                    mListItems = event.data.optJson("data").optJson("orders").toArrayList();
                    next_cursor = event.data.optJson("data").optInt("next_cursor");
                    has_more = event.data.optJson("data").optBoolean("has_more");
                    // getMore is true only after a scroll-triggered load; getDatas(0) resets it to
                    // false.
                    if (getMore) {
                        mAdapters.addObjects(mListItems, mAdapters.getItemCount());
                        mAdapters.notifyDataSetChanged();
                        swipe_container.refreshComplete();
                    } else {
                        // An empty first page sets a placeholder background on the list.
                        if (mListItems.size() == 0) {
                            myorders_list_recyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.noorders_bg1));
                        }
                        mAdapters.setObjects(mListItems);
                        mAdapters.notifyDataSetChanged();
                        // refreshComplete runs in both branches so the pull header closes
                        // whichever kind of load finished.
                        swipe_container.refreshComplete();
                    }
                }

            }
        }).tryToRegisterIfNot();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MyOrdersRefreshDataEvent event) {
                getDatas(0);
            }
        }).tryToRegisterIfNot();
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Pulling starts a refresh only when the first item is fully visible, that is, the list is
        // scrolled to the top.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }


    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        getDatas(0);
    }

    /**
     * init 0 resets both cursors to 1 and switches to replace mode; any other value keeps the
     * cursor the scroll listener has just advanced.
     */
    private void getDatas(int init) {
        if (init == 0) {
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }
        // The token is read from ACache on each call, so a token stored later is picked up on the
        // next request.
        String token = ACache.get(getActivity()).getAsString("token");
        // The same map is reused, and each call overwrites all three keys.
        data.put("next_cursor", next_cursor);
        data.put("token", token);
        data.put("status", isstatus);
        MyOrdersDataModel.getOrdersList(data, isstatus);
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ordersall, null);
    }
}
