/*
 * Shows a paged, pull-to-refresh list of goods for the owner passed as an extra. Every request
 * goes through getDatas, which sends the cursor and owner to GoodsListDataModel. The reply comes
 * back as a GoodsListDataEvent to the handler registered in initGoods. The shared getMore flag
 * decides whether that reply replaces the list (first page or refresh) or is appended (next page).
 * The cursor pair stops a second next-page request from starting until a reply has updated
 * next_cursor.
 */
package com.brasaro.user.activity.good;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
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
     * next_cursor is the page the server says comes next, and current_cursor is the page last
     * requested by load-more. Both start at 1, and getDatas(0) resets both to 1.
     */
    private int next_cursor=1,current_cursor=1;
    private boolean has_more=true;

    /**
     * True while the pending reply is a next page to append. False for the first page and for
     * refreshes, whose reply replaces the list.
     */
    private boolean getMore=true;

    /**
     * Request parameters, reused across calls; each getDatas overwrites both keys.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * Adapter position of the last visible row, updated on every scroll so the idle check can tell
     * whether the end was reached.
     */
    private int lastVisibleItem = 0;
    @AfterViews
    public void afterViews() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.little_goods_toolbar);
        toolbar.setTitle("机构活动");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);//设置导航图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        initGoods();
        swipe_container.setPtrHandler(this);

        // Pull header padded 15dp from the top and drawn in the main colour. It is added both as
        // header view and as UI handler, so it animates with the pull.
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");

        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);

    }


    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        // Resets the cursors and getMore, so the first reply is set on the adapter rather than
        // appended.
        getDatas(0);
    }

    private void initGoods() {
        layoutManager = new LinearLayoutManager(this);
        goods_data_recyclerView.setLayoutManager(layoutManager);
        goods_data_recyclerView.setHasFixedSize(true);
        mAdapters = new LittleGoodsDataListAdapter(this, null,
                GoodsDataListAdapter.LAYOUT_HEADER_DEFAULT,
                GoodsDataListAdapter.LAYOUT_FOOTER_DEFAULT);
        goods_data_recyclerView.setAdapter(mAdapters);

        goods_data_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑动停止在最后一项时加载下一页
                if (has_more && current_cursor + 1 == next_cursor && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapters.getItemCount()) {
                    // Example: after the first page the server returns next_cursor 2, so 1 + 1 ==
                    // 2 passes, current_cursor becomes 2 and page 2 is requested. Until that reply
                    // raises next_cursor to 3, 2 + 1 != 2 and idle scrolls send nothing.
                    getMore = true;
                    current_cursor = next_cursor;
                    getDatas(1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });


        // Starts in replace mode to match the first-page request.
        getMore = false;
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsListDataEvent event) {
                ArrayList<JsonData> mNewListItems = event.data.optJson("data").optJson("goods").toArrayList();
                // Cursor and has_more are stored before the list is applied, so the next scroll
                // check sees them.
                next_cursor = event.data.optJson("data").optInt("next_cursor");
                has_more = event.data.optJson("data").optBoolean("has_more");
                if (getMore) {
                    mAdapters.addObjects(mNewListItems, mAdapters.getItemCount());
                } else {
                    mAdapters.setObjects(mNewListItems);
                    // Called only on this branch, which closes the pull header after a first-page
                    // or refresh reply.
                    swipe_container.refreshComplete();
                }
            }
        }).tryToRegisterIfNot();
    }


    private void getDatas(int what) {
        if (what == 0) {
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }

        data.put("next_cursor",next_cursor);
        data.put("owner", owner);
        // First page and later pages use the same MORE request type; they differ only in the
        // cursor sent and in getMore.
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.MORE);

    }



    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // A pull starts a refresh only when the first row is fully visible; otherwise it scrolls
        // the list.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Reloads page 1; the reply replaces the list and closes the header.
        getDatas(0);
    }
}
