/*
 * Shows a goods list that can be searched and sorted, with pull-to-refresh and load-more paging.
 * Every request goes through getDatas, which writes the page cursor, device id and token into the
 * shared data map and passes it to GoodsListDataModel. Results come back later as a
 * GoodsListDataEvent, handled in initGoods. Intent extras, the search box, the sort buttons and
 * the pull-down gesture all change data and call getDatas(0) to start again at page one, while
 * scrolling to the end calls getDatas(1). The getMore flag, set before each request, tells the
 * event handler whether to replace the list or append to it.
 */
package com.brasaro.user.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.adapter.GoodsDataListAdapter;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsListDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.CacheConstants;
import com.brasaro.user.util.Utils;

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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is its own PtrHandler, so checkCanDoRefresh and onRefreshBegin below decide and
 * answer the pull-down gesture.
 */
@EActivity(R.layout.activity_goods_and_orgs)
public class GoodsAndOrgsActivity extends ToolBarBaseActivity implements PtrHandler {
    // 页面数据
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    @ViewById(R.id.goods_data_recyclerView)
    public RecyclerView goods_data_recyclerView;
    @ViewById(R.id.goods_search_toolbar)
    public Toolbar toolbar;

    private LinearLayoutManager layoutManager;
    private GoodsDataListAdapter mAdapters;
    // 加载数据的后期变量
    private int next_cursor = 1;
    private int current_cursor = 1;
    /**
     * Copies the flag from the last reply; while it is false, reaching the end of the list
     * requests nothing.
     */
    private boolean has_more = true;
    /**
     * When true, the next reply is appended; when false, it replaces the list and ends the refresh
     * animation.
     */
    private boolean getMore = true;
    /**
     * Holds the request parameters shared by every call. Keys such as q, cat, sort, lat and lng
     * stay until overwritten, so a new search keeps the current sort and a new sort keeps the
     * current query.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();
    /**
     * Refreshed on every scroll so the idle check can tell whether the last adapter item is on
     * screen.
     */
    private int lastVisibleItem = 0;


    /**
     * Holds the order the next price click will send; it flips after each send.
     */
    private boolean is_price_asc = true; // 价格是升序
    /**
     * Holds the view id of the sort button last applied. It is 0 before any click, so the first
     * click on any button always runs.
     */
    private int current_sort_select = 0;
    private String city;
    private double latitude;
    private double longitude;
    // 触发数据的参数
    @Extra
    String q;
    @Extra
    String cat;
    @Extra
    String sort;
    @Extra
    String owner;
    @ViewById(R.id.action_search)
    public EditText action_search;
    @ViewById(R.id.action_search_btn)
    public TextView action_search_btn;
    @ViewById(R.id.sort_popular)
    public TextView sort_popular;
    @ViewById(R.id.sort_price)
    public TextView sort_price;
    @ViewById(R.id.sort_distance)
    public TextView sort_distance;
    private ACache mCache;
    private JSONArray mKeywords = null;

    @AfterViews
    public void afterViews() {
        initToolbar();
        this.initGoods();

        swipe_container.setPtrHandler(this); // 设置下拉刷新的监听
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        swipe_container.setDurationToCloseHeader(3000);
        // The header is both the visible view and a UI handler, so it is added twice: once to be
        // shown and once to receive pull progress and refresh state.
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A non-empty query replaces q, is saved to history and reloads from page one. An empty
        // query is ignored, but the search action still returns true, which marks it as consumed.
        action_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String new_q = action_search.getText().toString();
                    if (new_q.length() > 0) {
                        GoodsAndOrgsActivity.this.q = new_q;
                        GoodsAndOrgsActivity.this.data.put("q", GoodsAndOrgsActivity.this.q);
                        // 把q存进cache
                        inputCache(GoodsAndOrgsActivity.this.q);
                        GoodsAndOrgsActivity.this.getDatas(0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Only the extras that were supplied go into data, so missing ones leave their keys unset;
     * then the first page-one request is sent.
     */
    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        Log.i("extras injectiong", this.q + this.cat + this.sort);
        if (this.q != null)
            this.data.put("q", this.q);
        if (this.cat != null)
            this.data.put("cat", this.cat);
        if (this.sort != null)
            this.data.put("sort", this.sort);
        if (this.owner != null)
            this.data.put("owner", this.owner);
        this.getDatas(0);
    }

    @Click({R.id.sort_popular, R.id.sort_price, R.id.sort_distance})
    void buttonClicked(View bt) {
        // Example of the repeat case: clicking price three times sends price_asc, then price_desc,
        // then price_asc, with a reload after each click.
        if ((this.current_sort_select != bt.getId() || this.current_sort_select == R.id.sort_price)) { // 价格排序可重复点击以切换升降序
            switch (bt.getId()) {
                case R.id.sort_popular:
                    this.data.put("sort", "popular");
                    this.sort_popular.setTextColor(getResources().getColor(R.color.maincolor));
                    this.sort_price.setTextColor(getResources().getColor(R.color.black));
                    this.sort_distance.setTextColor(getResources().getColor(R.color.black));
                    break;
                case R.id.sort_price:
                    this.sort_popular.setTextColor(getResources().getColor(R.color.black));
                    this.sort_price.setTextColor(getResources().getColor(R.color.maincolor));
                    this.sort_distance.setTextColor(getResources().getColor(R.color.black));
                    if (this.is_price_asc)
                        this.data.put("sort", "price_asc");
                    else
                        this.data.put("sort", "price_desc");
                    this.is_price_asc = !this.is_price_asc;
                    break;
                case R.id.sort_distance:
                    this.sort_popular.setTextColor(getResources().getColor(R.color.black));
                    this.sort_price.setTextColor(getResources().getColor(R.color.black));
                    this.sort_distance.setTextColor(getResources().getColor(R.color.maincolor));
                    ACache mCache = ACache.get(BrasaroApplication.getInstance());
                    city = mCache.getAsString("city");
                    // Before a position is cached (none yet, or an empty one) the app's fallback position is used.
                    latitude = Utils.cachedNumber(mCache, "latitude", Utils.FALLBACK_LATITUDE);
                    longitude = Utils.cachedNumber(mCache, "longitude", Utils.FALLBACK_LONGITUDE);
                    this.data.put("sort", "distance");
                    this.data.put("lat", latitude);
                    this.data.put("lng", longitude);
                    break;
            }
            // Recorded before the reload, so a second click on the same non-price button is
            // skipped.
            this.current_sort_select = bt.getId();
            this.changDatas();
        }

    }

    /**
     * 初始画商品列表UI
     */
    private void initGoods() {
        layoutManager = new LinearLayoutManager(this);
        goods_data_recyclerView.setLayoutManager(layoutManager);
        goods_data_recyclerView.setHasFixedSize(true);
        // The adapter starts with no items; the event handler below fills it.
        mAdapters = new GoodsDataListAdapter(this, null, GoodsDataListAdapter.LAYOUT_HEADER_DEFAULT, GoodsDataListAdapter.LAYOUT_FOOTER_DEFAULT);
        goods_data_recyclerView.setAdapter(mAdapters);

        // 这是下滑加载用
        goods_data_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: a page-one reply sets next_cursor to 2 while current_cursor is 1, so
                // the test passes. current_cursor becomes 2 and page 2 is requested, and the test
                // stays false until the reply raises next_cursor to 3. Scrolling must also have
                // stopped with the last item visible.
                if ((has_more && current_cursor + 1 == next_cursor) && newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1 == mAdapters.getItemCount())) {
                    Log.i("....", current_cursor+" | "+next_cursor);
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

        // Starts in replace mode so the first reply fills the list.
        getMore = false;

        // Receives replies from GoodsListDataModel; the handler is registered with this activity
        // as its container.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsListDataEvent event) {
                // Each reply carries the items under data.goods, plus data.next_cursor and
                // data.has_more.
                ArrayList<JsonData> mNewListItems = event.data.optJson("data").optJson("goods").toArrayList();
                next_cursor = event.data.optJson("data").optInt("next_cursor");
                has_more = event.data.optJson("data").optBoolean("has_more");
                 Log.i("has_more",has_more+" | "+next_cursor+" | "+mNewListItems.size());
                if (getMore) {
                    // Appends after the current last position, so earlier pages stay in place.
                    mAdapters.addObjects(mNewListItems, mAdapters.getItemCount());
                } else {
                    // Only a replace ends the refresh spinner started by a pull or by changDatas.
                    mAdapters.setObjects(mNewListItems);
                    swipe_container.refreshComplete();
                }
            }
        }).tryToRegisterIfNot();
    }

    private void getDatas(int what) {
        // Passing 0 restarts paging. Any other value keeps the cursors as the scroll listener left
        // them, with current_cursor already equal to next_cursor.
        if (what == 0) { // 非更多的情况下
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }
        // The page sent is next_cursor: 1 for a restart, otherwise the page the server named.
        this.data.put("next_cursor", next_cursor);
        // 日志中不输出设备号和token
        HashMap<String, Object> logData = new HashMap<String, Object>(data);
        // A copy is needed because the phoneid and token from the previous request are still in
        // data when this log runs.
        logData.remove("phoneid");
        logData.remove("token");
        Log.i("data", logData.toString());
        // The device id and cached token are read again for each request and overwrite the earlier
        // values.
        String Imei = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        String token = ACache.get(this.getApplication()).getAsString("token");
        //添加Phoneid到请求参数
        this.data.put("phoneid", Imei);
        //添加Token到请求参数
        this.data.put("token", token);
        // Returns with no result here; the result arrives later as a GoodsListDataEvent.
        GoodsListDataModel.getGoodsList(this.data, GoodsListDataModel.GoodsListRequestType.MORE);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Pull-down is allowed only when the first item is fully visible, that is, when the list
        // is at its top.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        this.getDatas(0);
    }

    private void changDatas() {
        // Scrolls back to the top and starts a refresh. The refresh reaches onRefreshBegin, which
        // reloads page one with the new sort.
        layoutManager.smoothScrollToPosition(this.goods_data_recyclerView, null, 0);
        swipe_container.autoRefresh();
    }

    /**
     * 搜索
     */
    @Click(R.id.action_search_btn)
    public void action_search_btn_click(View v) {
        // Follows the same steps as the keyboard search action.
        String new_q = GoodsAndOrgsActivity.this.action_search.getText().toString();
        if (new_q.length() > 0) {
            GoodsAndOrgsActivity.this.q = new_q;
            GoodsAndOrgsActivity.this.data.put("q", GoodsAndOrgsActivity.this.q);
            // 把q存进cache
            inputCache(GoodsAndOrgsActivity.this.q);
            GoodsAndOrgsActivity.this.getDatas(0);
        }
    }

    /**
     * 把搜索历史缓存放入cache
     */
    private void inputCache(String q) {
        // History is a JSON array of queries stored under GOODS_SEARCH_HISTORY. It is loaded from
        // the cache only when that key has a value.
        mCache = ACache.get(BrasaroApplication.getInstance());
        if (mCache.getAsString(CacheConstants.GOODS_SEARCH_HISTORY) != null)
            mKeywords = mCache.getAsJSONArray(CacheConstants.GOODS_SEARCH_HISTORY);
        // Absent or empty history starts a new one-item array.
        if (mKeywords == null || mKeywords.length() == 0) {
            mKeywords = new JSONArray();
            mKeywords.put(q);
            mCache.put(CacheConstants.GOODS_SEARCH_HISTORY, mKeywords);
        } else {
            boolean hasQ = false;
            int count = mKeywords.length();
            // Compares the string form of each entry with q. A match leaves the history unchanged,
            // so each query is stored once and new ones go at the end. An entry that fails to read
            // is printed and skipped.
            for (int i = 0; i < count; i++) {
                try {
                    if (mKeywords.get(i).toString().equals(q)) {
                        hasQ = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!hasQ) {
                mKeywords.put(q);
                // The whole array is written back on each addition.
                mCache.put(CacheConstants.GOODS_SEARCH_HISTORY, mKeywords);
            }
        }
    }
}
