/*
 * Lists an organization's goods in a RecyclerView, with pull-to-refresh and cursor-based paging.
 * getDatas(0) loads the first page and replaces the list, and that also happens on each pull.
 * Scrolling to the last item while idle requests the next cursor with getDatas(1), which appends.
 * One GoodsListDataEvent handler serves both cases and picks replace or append from getMore. It
 * also copies next_cursor and has_more from every response, and that state gates the next scroll
 * load.
 */
package com.brasaro.user.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.brasaro.user.R;
import com.brasaro.user.adapter.GoodsDataListAdapter;
import com.brasaro.user.adapter.LittleGoodsDataListAdapter;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsListDataEvent;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_org_goods)
public class OrgGoodsActivity extends ToolBarBaseActivity implements PtrHandler {
    @Extra
    String owner;

    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;

    @ViewById(R.id.little_goods_list_recyclerView)
    public RecyclerView goods_data_recyclerView;

    private LinearLayoutManager layoutManager;
    private LittleGoodsDataListAdapter mAdapters;
    /**
     * Cursor sent with the next request, replaced by the server's next_cursor on every response.
     */
    private int next_cursor = 1;
    /**
     * Cursor last requested by a scroll load; it differs from next_cursor by one only after a
     * response has moved next_cursor forward.
     */
    private int current_cursor = 1;
    /**
     * Taken from each response; when false, scroll loads stop.
     */
    private boolean has_more = true;
    /**
     * True makes the response handler append; false makes it replace the list and end the pull
     * refresh.
     */
    private boolean getMore = true;

    /**
     * Request parameters reused for every call, with next_cursor and owner overwritten each time.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();

    @AfterViews
    public void afterViews() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.little_goods_toolbar);
        mToolbar.setTitle("机构活动");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initGoods();

        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(this);
        // The header animates the given string in the main color, 15dp below the top, and closes
        // 3000 ms after a refresh.
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }

    /**
     * Position of the last visible row, updated on every scroll and compared with the adapter's
     * item count to detect the end of the list.
     */
    private int lastVisibleItem = 0;

    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        // The first page is requested here, while the handler that receives it is bound in
        // initGoods from afterViews.
        getDatas(0);
    }

    private void initGoods() {
        layoutManager = new LinearLayoutManager(this);
        goods_data_recyclerView.setLayoutManager(layoutManager);
        goods_data_recyclerView.setHasFixedSize(true);
        // The adapter starts with null data and the default header and footer layout ids from
        // GoodsDataListAdapter.
        mAdapters = new LittleGoodsDataListAdapter(this, null,
                GoodsDataListAdapter.LAYOUT_HEADER_DEFAULT,
                GoodsDataListAdapter.LAYOUT_FOOTER_DEFAULT);
        goods_data_recyclerView.setAdapter(mAdapters);
        goods_data_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops on the last item
                if (has_more && current_cursor + 1 == next_cursor) {
                    // Example: after the first page, current is 1 and the response sets next to 2,
                    // so 1+1==2 passes. current becomes 2 and page 2 is requested. Until that
                    // response sets next to 3, 2+1==2 fails, so repeated idle events at the bottom
                    // send no duplicate request.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapters.getItemCount()) {
                        Log.i("....", current_cursor + " | " + next_cursor);
                        getMore = true;
                        current_cursor = next_cursor;
                        getDatas(1);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        // False so that the first response replaces the list rather than appending.
        getMore = false;
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsListDataEvent event) {
                ArrayList<JsonData> mNewListItems = event.data.optJson("data").optJson("goods").toArrayList();
                Log.i("out", mNewListItems.toString());
                next_cursor = event.data.optJson("data").optInt("next_cursor");
                has_more = event.data.optJson("data").optBoolean("has_more");
                Log.i("has_more", has_more + " | " + next_cursor + " | " + mNewListItems.size());
                if (getMore) {
                    // Inserting at getItemCount puts the new page at the end of the list.
                    mAdapters.addObjects(mNewListItems, mAdapters.getItemCount());
                } else {
                    mAdapters.setObjects(mNewListItems);
                    // refreshComplete closes the pull header, and only the replace path calls it.
                    swipe_container.refreshComplete();
                }
            }
        }).tryToRegisterIfNot();
    }

    private void getDatas(int what) {
        // 0 resets both cursors to 1 and clears getMore for a fresh first page; any other value
        // keeps the cursors and getMore set by the scroll listener.
        if (what == 0) {
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }
        data.put("next_cursor", next_cursor);
        Log.i("data", data.toString());
        data.put("owner", owner);
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.MORE);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull may start only when the first item is fully visible, that is, when the list is at
        // its top.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // A pull reloads from page 1 and replaces the current items.
        getDatas(0);
    }
}
