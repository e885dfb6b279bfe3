/*
 * Shows a paged, pull-to-refresh goods list with three drop-down filter panels above it (category,
 * sort order, area) and sends the chosen filters to GoodsListDataModel as a request map. Requests
 * go out through static model calls, and replies come back as EventCenter events. The handlers
 * registered in afterViews apply those replies to the adapters, labels and footer text. Taps in
 * the shared panel lists arrive in setOnItemClick (left list) and setOnItemClick3 (right list),
 * which read isshow to know which panel is open, update the filter fields and trigger a reload.
 * Any filter change goes through changDatas, whose automatic refresh reloads from page one through
 * onRefreshBegin and getDatas(0). Scrolling onto the footer pages on with getDatas(1), and an
 * empty first page reveals a keyword grid whose taps replace the search text.
 */
package com.brasaro.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.good.GoodsSearchActivity_;
import com.brasaro.user.adapter.GoodsDataListAdapter;
import com.brasaro.user.adapter.Search2Adapter;
import com.brasaro.user.adapter.Search3Adapter;
import com.brasaro.user.adapter.SpecialKeywordAdapter;
import com.brasaro.user.datamodel.AllCatsDataModel;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.datamodel.MainKeywordsModel;
import com.brasaro.user.datamodel.SearchCommonZoneModel;
import com.brasaro.user.event.AllCatsDataEvent;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CityChangeEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsListDataEvent;
import com.brasaro.user.event.MainKeywordsDataEvent;
import com.brasaro.user.event.SearchZoneDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.viewholder.FootMoreViewHolder;
import com.brasaro.user.widget.DividerItemDecoration;
import com.brasaro.user.widget.SyLinearLayoutManager;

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
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The fragment is its own pull-to-refresh handler and the item-click listener of both panel
 * adapters and the keyword adapter, so every tap and refresh lands back in this class.
 */
@EFragment(R.layout.fragment_special)
public class SpecialFragment extends CubeFragment implements PtrHandler
                                                            ,Search2Adapter.OnItemClickLitener
                                                            ,Search3Adapter.OnItemClickLitener
                                                            ,SpecialKeywordAdapter.OnItemClickLitener {

    //搜索框
    @ViewById(R.id.action_search)
    public EditText action_search;

    @ViewById(R.id.goods_data_recyclerView)
    public RecyclerView goods_data_recyclerView;

    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;

    /**
     * Holds the goods rows followed by a footer row whose view holder shows the load state, which
     * is why appended pages are inserted at getItemCount() - 1, ahead of the footer.
     */
    private GoodsDataListAdapter mAdapters;

    /**
     * 细分分类数据
     */
    private JsonData mAllCats = null;

    /**
     * Children of the first top-level category; it is only handed to the right-hand adapter when
     * that adapter is built.
     */
    private JsonData mCats3 = null;

    /**
     * Both panel lists are shared by all three filter panels; click() swaps the data they show for
     * the panel being opened.
     */
    private Search2Adapter mcats2Adapters;
    private Search3Adapter mcats3Adapters;

    /**
     * Last page received; null until the first goods reply, and read by the scroll listener to
     * pick the footer text once no pages remain.
     */
    ArrayList<JsonData> mNewListItems;

    /**
     * next_cursor comes from the server and current_cursor is the page last asked for by paging.
     * Paging starts only when next_cursor is exactly current_cursor + 1: after page 1 the server
     * reports 2, current becomes 2 and the request sends 2, and until the reply moves next_cursor
     * to 3 the two match, so further scrolls request nothing.
     */
    private int next_cursor = 1, current_cursor = 1;
    private boolean has_more = true;
    /**
     * True while the pending request is a next-page request, so its reply is appended; false for a
     * reload from page 1, so the reply replaces the list.
     */
    private boolean getMore = true;

    private LinearLayoutManager layoutManager;
    /**
     * Updated on every scroll so the idle check can tell whether the footer, the last adapter row,
     * is on screen.
     */
    private int lastVisibleItem = 0;

    /**
     * catvalue and search2str reach the request only when getexcat is 0, where the literal all
     * stands for no filter; search2str equal to distance adds the location whatever getexcat is.
     */
    String catvalue = "all";//选中分类
    String search2str = "all";//默认排序
    /**
     * Chooses the area part of the request in getDatas: 全城 sends city_name, 附近 sends lat, lng and
     * distancestr, 区域 sends zonestr.
     */
    private String select3item = "全城";
    private String zonestr = null;
    private String distancestr = null;

    //地理位置
    private String lat, lng;

    @ViewById(R.id.goods_search_toolbar)
    public Toolbar toolbar;
    /**
     * Compared with the isHeader of each GoodsListDataEvent, so this fragment only takes replies
     * whose flag matches the one getDatas puts in its request.
     */
    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    /**
     * Read for current_city, latitude and longitude each time a request is built, so values cached
     * after construction are still picked up.
     */
    ACache mCache = ACache.get(BrasaroApplication.getInstance());

    /**
     * Values from the fragment arguments; homebtn is passed through to every request when present.
     */
    private String q = null;
    private String sort = null;
    private String cat = null;
    private String owner = null;
    private String homebtn = null;

    /**
     * Records which argument was read last (1 q, 2 sort, 3 cat, 4 owner), and getDatas then sends
     * only that one; 0 means the panel filters are used. The checks run in the order q, sort, cat,
     * owner, so passing both q and cat leaves 3, and the request carries cat but not q.
     */
    int getexcat = 0;
    boolean isHeader = false;

    /**
     * isshow holds the panel opened last (1 category, 2 sort, 3 area, 0 before any). The counters
     * count repeat taps on the same header, an odd count hides the panel, and setcell sets them
     * back to zero.
     */
    int isshow = 0;//区分同前页面点击的内容
    int isshowa = 0;//区分点击次数
    int isshowb = 0;
    int isshowc = 0;

    /**
     * savePosition1 and savePosition3 record the left row last tapped in the category and area
     * panels.
     */
    int savePosition1 = 0;
    int savePosition2 = 0;
    int savePosition3 = 0;

    int positon2 = 0,position3 = 0;//用于区分同一个控件不同状态的选择，记忆并相应修改组件的值

    @ViewById(R.id.lin_show)
    protected LinearLayout lin_show;

    @ViewById(R.id.activity_all_cats_2)
    protected RecyclerView activity_all_cats_2;

    @ViewById(R.id.activity_all_cats_gv_3)
    protected RecyclerView activity_all_cats_gv_3;

    @ViewById(R.id.text_a)
    protected TextView text_a;
    @ViewById(R.id.text_b)
    protected TextView text_b;
    @ViewById(R.id.text_c)
    protected TextView text_c;

    @ViewById(R.id.imageview_a)
    protected ImageView imageview_a;
    @ViewById(R.id.imageview_b)
    protected ImageView imageview_b;
    @ViewById(R.id.imageview_c)
    protected ImageView imageview_c;

    @ViewById(R.id.search2_list)
    protected RelativeLayout search2_list;

    /**
     * search2json holds the sort options, and newcat3list holds the children of the category shown
     * on the right; both are indexed with position - 1 because right row 0 means the whole parent
     * or the default.
     */
    JsonData search2json,newcat3list;
    /**
     * Area panel data: the left list with nearby and by-zone, the distance choices, and the zone
     * list, which stays null until SearchZoneDataEvent arrives.
     */
    private JsonData btn3search2json,btn3search22json,btn3search23json;
    /**
     * Keyword list from MainKeywordsDataEvent; a tapped index into it becomes the new search text.
     */
    private JsonData keywordjsons;

    @ViewById(R.id.lable_footer_recyclerView)
    protected RecyclerView lable_footer_recyclerView;

    @ViewById(R.id.special_lin_keywords)
    protected LinearLayout special_lin_keywords;

    @ViewById(R.id.icon_top)
    protected ImageView icon_top;

    private SpecialKeywordAdapter mLableAdapter;

    public void showRecycler(){
    }

    /*点击事件*/
    @Click({R.id.lin_all, R.id.lin_2_search, R.id.lin_3_search})
    public void click(View view){
        // Each header first resets the other two arrows, then shows or hides the shared lin_show
        // panel and loads the lists for its own panel.
        switch (view.getId()){
            case R.id.lin_all:
                imageview_b.setImageResource(R.drawable.search_down);
                imageview_c.setImageResource(R.drawable.search_down);
                // A tap on a header other than the one opened last always shows the panel and
                // makes it current; repeat taps go by the parity of that header's counter.
                if(isshow == 1){
                    if(isshowa%2 == 1){
                        lin_show.setVisibility(View.GONE);
                        imageview_a.setImageResource(R.drawable.search_down);
                    }else{
                        showa();
                        showRecycler();
                    }
                    isshowa++;
                }else{
                    showa();
                    showRecycler();
                    isshow = 1;
                }
                // The category panel shows top-level categories on the left and a single empty
                // entry on the right until a left row is tapped.
                search2_list.setVisibility(View.VISIBLE);
                mcats2Adapters.setObjects(mAllCats);
                mcats3Adapters.setObjects(JsonData.create("[{}]"));
                break;

            case R.id.lin_2_search:
                imageview_a.setImageResource(R.drawable.search_down);
                imageview_c.setImageResource(R.drawable.search_down);

                if(isshow == 2){
                    if(isshowb%2 == 1){
                        lin_show.setVisibility(View.GONE);
                        imageview_b.setImageResource(R.drawable.search_down);
                    }else{
                        showb();
                    }
                    isshowb++;
                }else{
                    showb();
                    isshow = 2;
                }

                // The sort panel uses only the right list, so the left list container is hidden.
                search2_list.setVisibility(View.GONE);
                search2json = JsonData.create("[{'name':'距离优先','value':'distance'},{'name':'最新发布','value':'new'},{'name':'价格最低','value':'price_asc'}]}");
                mcats3Adapters.setObjects(search2json);
                break;

            case R.id.lin_3_search:
                search2_list.setVisibility(View.VISIBLE);
                imageview_a.setImageResource(R.drawable.search_down);
                imageview_b.setImageResource(R.drawable.search_down);
                if(isshow == 3){
                    if(isshowc%2 == 1){
                        lin_show.setVisibility(View.GONE);
                        imageview_c.setImageResource(R.drawable.search_down);
                    }else{
                        showc();
                    }
                    isshowc++;
                }else{
                    showc();
                    isshow = 3;
                }

                // Only the left list is filled here; the distance list is kept for a later tap on
                // left row 1, and the right list starts empty.
                btn3search2json = JsonData.create("[{'name':'附近','value':'distance'},{'name':'按区域查找','value':'zone_name'}]}");
                btn3search22json = JsonData.create("[{'name':'500m','value':'0.5'},{'name':'1km','value':'1'},{'name':'3km','value':'3'},{'name':'5km','value':'5'}]");

                mcats2Adapters.setObjects(btn3search2json);
                mcats3Adapters.setObjects(JsonData.create("[]"));
                break;

            default:
                break;
        }
    }

    /**
     * Opening the category or area panel resets positon2, so a right-row tap before any left tap
     * is read as the whole-parent or whole-city row.
     */
    public void showa(){
        positon2 =  0;
        lin_show.setVisibility(View.VISIBLE);
        imageview_a.setImageResource(R.drawable.search_up);
    }

    public void showb(){
        lin_show.setVisibility(View.VISIBLE);
        imageview_b.setImageResource(R.drawable.search_up);
    }

    public void showc(){
        positon2 = 0;
        lin_show.setVisibility(View.VISIBLE);
        imageview_c.setImageResource(R.drawable.search_up);
    }

    @AfterViews
    public void afterViews() {
        //初始化网格布局
        special_lin_keywords.setVisibility(View.GONE);
        // The keyword grid has three columns and stays hidden until a reload returns no goods.
        lable_footer_recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        //获取搜索参数
        Bundle bundle = getArguments();

        if(bundle != null){
            if(getArguments().getString("q")!=null){
                getexcat = 1;
                q = getArguments().getString("q");
                action_search.setText(q);
            }
            if(getArguments().getString("sort")!=null){
                getexcat = 2;
                sort = getArguments().getString("sort");
            }
            if(getArguments().getString("cat")!=null){
                getexcat = 3;
                cat = getArguments().getString("cat");
            }
            if(getArguments().getString("owner")!=null){
                getexcat = 4;
                owner = getArguments().getString("owner");
            }

            //是否来自首页按钮
            if(getArguments().getString("homebtn")!=null){
                homebtn = getArguments().getString("homebtn");
            }
        }else{
            // Without arguments the search toolbar is hidden.
            toolbar.setVisibility(View.GONE);
        }

        // A city change reloads the goods and asks for the new city's zones, using the cached city
        // name plus the 市 suffix, so the area panel lists that city's zones.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(CityChangeEvent event) {
                changDatas();
                String city = mCache.getAsString("current_city") + "市";
                SearchCommonZoneModel.getZone(city);
            }
        }).tryToRegisterIfNot();


        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MainKeywordsDataEvent event) {
                keywordjsons = event.data.optJson("data");
                // A new keyword adapter is built for each reply, with this fragment as its click
                // listener.
                mLableAdapter = new SpecialKeywordAdapter(getActivity(),keywordjsons, SpecialFragment.this);
                lable_footer_recyclerView.setAdapter(mLableAdapter);
            }

        }).tryToRegisterIfNot();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsListDataEvent event) {
                //只处理与本页面isHeader一致的数据
                if (event.isHeader == isHeader()) {
                    // Cursor and has_more are stored before the branch so the scroll listener can
                    // decide whether to ask for the next page.
                    mNewListItems = event.data.optJson("data").optJson("goods")
                            .toArrayList();
                    next_cursor = event.data.optJson("data").optInt("next_cursor");
                    has_more = event.data.optJson("data").optBoolean("has_more");

                    // Paging replies are inserted before the footer row; reload replies replace
                    // the list and end the pull-to-refresh animation.
                    if (getMore == true) {
                        mAdapters.addObjects(mNewListItems,mAdapters.getItemCount()-1);
                        ((FootMoreViewHolder)mAdapters.getFootViewHolder()).setText("正在加载更多数据...");
                        mAdapters.notifyDataSetChanged();
                    }else{
                        mAdapters.setObjects(mNewListItems);
                        // An empty first page shows the keyword grid and requests keywords to
                        // offer instead.
                        if(mNewListItems.size() == 0) {
                            ((FootMoreViewHolder)mAdapters.getFootViewHolder()).setText("暂无数据");
                            special_lin_keywords.setVisibility(View.VISIBLE);
                            MainKeywordsModel.getMainKeywords();
                        }else{
                            if (has_more == false) {
                                ((FootMoreViewHolder)mAdapters.getFootViewHolder()).setText("没有更多了");
                            }
                        }

                        // Runs after the has_more check, so a non-empty page with more data ends
                        // with this footer text.
                        if (has_more && mNewListItems.size() > 0) ((FootMoreViewHolder)mAdapters.getFootViewHolder()).setText("加载中……");
                        mAdapters.notifyDataSetChanged();
                        swipe_container.refreshComplete();
                    }

                    // The listener is set again on every reply; it scrolls back to the top and
                    // hides the button.
                    icon_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            layoutManager.smoothScrollToPosition(goods_data_recyclerView, null, 0);
                            icon_top.setVisibility(View.GONE);
                        }
                    });
                }
            }

        }).tryToRegisterIfNot();

        // initGoods creates layoutManager and mAdapters, which the reply handlers and changDatas
        // use, and sends the first page request.
        initGoods();
        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("goodsapp");
        // The refresh header closes 3000 ms after a refresh completes.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);

        // The panel adapters are created before the category request is sent, so they start with
        // null data; click() later pushes mAllCats into them with setObjects.
        initdata();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(AllCatsDataEvent event) {
                // The right list starts with the first category's children.
                mAllCats = event.data.optJson("data").optJson("cats");
                mCats3 = mAllCats.optJson(0).optJson("child");
                newcat3list = mAllCats.optJson(0).optJson("child");
            }
        }).tryToRegisterIfNot();

        AllCatsDataModel.getAllCats(1);

        //获取区域数据
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(SearchZoneDataEvent event) {
                btn3search23json = event.data.optJson("data");
            }
        }).tryToRegisterIfNot();

        // Zones for the current city are requested once at start; the reply fills
        // btn3search23json.
        String city = mCache.getAsString("current_city") + "市";
        SearchCommonZoneModel.getZone(city);

    }

    @Click(R.id.action_delete)
    public void search(){
        // The search button opens GoodsSearchActivity_ instead of searching in place.
        Intent intent = new Intent(getActivity(), GoodsSearchActivity_.class);
        startActivity(intent);
    }

    //初始化二三级分类
    private void initdata(){
        // Both panel lists use SyLinearLayoutManager with vertical dividers.
        activity_all_cats_2.setLayoutManager(new SyLinearLayoutManager(getActivity()));
        activity_all_cats_2.setHasFixedSize(true);
        mcats2Adapters = new Search2Adapter(getActivity(), mAllCats,SpecialFragment.this);
        activity_all_cats_2.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
        activity_all_cats_2.setAdapter(mcats2Adapters);

        mcats3Adapters = new Search3Adapter(getActivity(), mCats3,SpecialFragment.this);
        activity_all_cats_gv_3.setLayoutManager(new SyLinearLayoutManager(getActivity()));
        activity_all_cats_gv_3.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
        activity_all_cats_gv_3.setAdapter(mcats3Adapters);
    }

    @Override
    public void setOnItemClick(final int position) {
        //上次选中的项可能已滑出屏幕，此时没有ViewHolder
        RecyclerView.ViewHolder lastHolder = activity_all_cats_2.findViewHolderForAdapterPosition(positon2);
        if (lastHolder != null) {
            lastHolder.itemView.setSelected(false);
        }
        // setOnItemClick3 reads positon2 to know which data the right list is showing.
        positon2 = position;

        switch (isshow){
            case 1:
                savePosition1 = position;
                // Left row 0 clears the category filter at once and closes the panel without
                // waiting for a right-row tap. Other rows show the children of entry position - 1;
                // row 2, for example, shows the children of mAllCats entry 1.
                if(position == 0){
                    getexcat = 0;
                    mcats3Adapters.setObjects(JsonData.create("[{}]"));
                    text_a.setText("全部");
                    catvalue = "all";
                    setcell();
                    changDatas();
                    return;
                }
                newcat3list = mAllCats.optJson(position - 1).optJson("child");
                mcats3Adapters.setObjects(mAllCats.optJson(position-1).optJson("child"));
                break;

            case 2:
                // The sort panel has no left list to react to.
                break;

            case 3:
                savePosition3 = position;
                // Row 0 applies the whole-city filter at once; row 1 lists distances, and any
                // higher row lists the zones.
                if(position == 0){
                    select3item = "全城";
                    text_c.setText("全城");
                    setcell();
                    changDatas();
                    mcats3Adapters.setObjects(JsonData.create("[{}]"));
                    return;
                }else if(position == 1){
                    mcats3Adapters.setObjects(btn3search22json);
                }else{
                    mcats3Adapters.setObjects(btn3search23json);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void setOnItemClick3(final int position) {
        // setcell runs first, so any right-row tap closes the panel and resets the counters.
        position3 = position;
        setcell();
        switch (isshow){
            case 1:
                // Choosing a category drops a category preset from the arguments, so getDatas
                // falls back to the panel filters; other presets stay in force.
                if(getexcat == 3){
                    getexcat = 0;
                }
                // Right row 0 stands for the whole parent. It means "all" if no parent is picked
                // on the left (positon2 0), otherwise the parent at positon2 - 1.
                if(position == 0){
                    if(positon2 == 0){
                        catvalue = "all";
                        text_a.setText("全部");
                    }else{
                        catvalue = mAllCats.optJson(positon2-1).optString("value");
                        text_a.setText(mAllCats.optJson(positon2-1).optString("name"));
                    }
                }else{
                    text_a.setText(newcat3list.optJson(position-1).optString("name"));
                    catvalue = newcat3list.optJson(position-1).optString("value");
                }
                break;

            case 2:
                // Choosing a sort drops a sort preset from the arguments in the same way.
                if(getexcat == 2){
                    getexcat = 0;
                }
                if(position == 0){
                    text_b.setText("默认排序");
                    search2str = "all";
                }else{
                    // Rows after 0 map to search2json entry position - 1, so row 3 picks
                    // price_asc.
                    text_b.setText(search2json.optJson(position-1).optString("name"));
                    search2str = search2json.optJson(position-1).optString("value");
                    Log.d("sample search2str",search2str);
                }
                break;

            case 3:
                if(position == 0){
                    select3item = "全城";
                    text_c.setText("全城");
                }else{
                    // positon2 tells which left row filled the right list. Row 1 is the distance
                    // list, which stores the entry's value in distancestr; rows 2 and up are the
                    // zone list, which stores the zone's name in zonestr. Row 2 under 附近, for
                    // example, takes the 1km entry with value 1.
                    if(positon2 == 0){
                        select3item = "全城";
                    }else if(positon2 == 1){
                        select3item = "附近";
                        text_c.setText(btn3search22json.optJson(position-1).optString("name"));
                        distancestr = btn3search22json.optJson(position-1).optString("value");
                    }else{
                        select3item = "区域";
                        text_c.setText(btn3search23json.optJson(position-1).optString("name"));
                        zonestr = btn3search23json.optJson(position-1).optString("name");
                    }
                }
                break;

            default:
                break;
        }
        // Every branch ends in a reload, the sort panel included.
        changDatas();
    }

    /**
     * Hides the keyword grid, scrolls to the top and starts the pull-to-refresh, whose
     * onRefreshBegin reloads page one.
     */
    private void changDatas(){
        special_lin_keywords.setVisibility(View.GONE);
        layoutManager.smoothScrollToPosition(goods_data_recyclerView, null, 0);
        swipe_container.autoRefresh();
    }

    /**
     * Collapses the panel and resets every header arrow and tap counter; isshow is kept, so the
     * next tap on the same header counts as a repeat.
     */
    public void setcell(){
        lin_show.setVisibility(View.GONE);
        imageview_a.setImageResource(R.drawable.search_down);
        imageview_b.setImageResource(R.drawable.search_down);
        imageview_c.setImageResource(R.drawable.search_down);
        isshowa = 0;
        isshowb = 0;
        isshowc = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An open panel is closed whenever the fragment pauses.
        setcell();
    }

    @Click(R.id.gone)
    public void goneclick(){
        // Tapping the gone view closes the panel.
        setcell();
    }

    private void initGoods() {
        layoutManager = new LinearLayoutManager(getActivity());
        goods_data_recyclerView.setLayoutManager(layoutManager);
        goods_data_recyclerView.setHasFixedSize(true);
        // The adapter starts with no data; the footer is added so its view holder can show load
        // states.
        mAdapters = new GoodsDataListAdapter(getActivity(), null,
                GoodsDataListAdapter.LAYOUT_HEADER_DEFAULT,R.layout.activity_more_list);
        mAdapters.setFooter(getActivity());
        goods_data_recyclerView.setAdapter(mAdapters);

        goods_data_recyclerView
                .setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(
                            RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        //加载更多
                        if (has_more == true
                                && (current_cursor + 1) == next_cursor
                                && newState == RecyclerView.SCROLL_STATE_IDLE
                                && lastVisibleItem + 1 == mAdapters.getItemCount()
                                ) {
                            // Reached only when more pages exist, no next-page request is pending,
                            // scrolling has stopped and the footer is the last visible row.
                            // current_cursor catches up with next_cursor here, which blocks paging
                            // until the reply arrives.
                            getMore = true;
                            current_cursor = next_cursor;
                            ((FootMoreViewHolder)mAdapters.getFootViewHolder()).setText("上拉加载更多");
                            getDatas(1);
                        } else if (has_more == false) {
                            // With no pages left, the footer text depends on whether the last page
                            // was empty.
                            if (mNewListItems.size() == 0) {
                                ((FootMoreViewHolder)mAdapters.getFootViewHolder()).setText("暂无数据");
                            }else{
                                ((FootMoreViewHolder)mAdapters.getFootViewHolder()).setText("没有更多了");
                            }
                        }

                        //回到顶部按钮显示
                        int lastpos = layoutManager.findLastCompletelyVisibleItemPosition();
                        // The back-to-top button shows once row 7 or later is fully visible; -1,
                        // meaning no row is fully visible, leaves it as it is.
                        if(lastpos>=7){
                            icon_top.setVisibility(View.VISIBLE);
                        }else if(lastpos<7 && lastpos != -1){
                            icon_top.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx,
                                           int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    }
                });
        // The first load counts as a reload, so its reply replaces the list.
        getMore = false;
        getDatas(0);
    }

    private void getDatas(int what) {

        // what 0 is a reload from page 1 and resets both cursors; any other value keeps them, so
        // the request carries the next_cursor the server reported.
        if (what == 0) {
            getMore = false;
            current_cursor = 1;
            next_cursor = 1;
        }

        HashMap<String, Object> data = new HashMap<String, Object>();

        // Fallback coordinates are used when no location is cached.
        lat = (mCache.getAsString("latitude") == null) ? "38.041947" : mCache.getAsString("latitude");
        lng = (mCache.getAsString("longitude") == null) ? "114.484143" : mCache.getAsString("longitude");

        data.put("next_cursor", next_cursor);
        // Case 0 sends q or an empty string, catvalue and search2str; presets 1 to 4 send only
        // their own argument.
        switch (getexcat){
            case 0:
                data.put("q", (q != null ) ? q : "");
                data.put("cat", (!catvalue.equals("all")) ? catvalue : "all");
                data.put("sort", (!search2str.equals("all")) ? search2str: "all");
                break;

            case 1:
                data.put("q", q);
                break;

            case 2:
                data.put("sort", sort);
                break;

            case 3:
                data.put("cat", cat);
                break;

            case 4:

                data.put("owner", owner);
                break;
        }

        // A distance sort needs the position whatever getexcat is.
        if(search2str.equals("distance")){
            data.put("lat", lat);
            data.put("lng", lng);
        }

        // An area filter is added in every case; 附近 writes the same lat and lng keys again and
        // adds the distance as meter.
        if(select3item.equals("全城")){
            data.put("city_name", mCache.getAsString("current_city"));
        }else if(select3item.equals("附近")){
            data.put("lat", lat);
            data.put("lng", lng);
            data.put("meter", distancestr);
        }else if(select3item.equals("区域")){
            data.put("zone_name", zonestr);
        }

        if(homebtn != null){
            data.put("homebtn", homebtn);
        }
        Log.d("sample inputdata",data.toString());
        // isHeader is added after the log line; the reply handler only accepts events whose
        // isHeader matches this fragment's flag.
        data.put("isHeader", isHeader());
        GoodsListDataModel.getGoodsList(data,
                GoodsListDataModel.GoodsListRequestType.MORE);
    }

    /**
     * Returning false while the list is scrolled down lets the list scroll instead of starting a
     * refresh.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        //判断recyclerview的第一个元素是否完全可见
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Every refresh, pulled or started by changDatas, reloads from page one.
        special_lin_keywords.setVisibility(View.GONE);
        getDatas(0);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent.
        return inflater.inflate(R.layout.fragment_special, null);
    }

    /**
     * Resets every panel filter and label to its default but keeps q and getexcat, then reloads.
     */
    public void clearData(){
        text_a.setText("全部");
        text_b.setText("默认排序");
        text_c.setText("全城");
        catvalue = "all";
        search2str = "all";
        select3item = "全城";
        special_lin_keywords.setVisibility(View.GONE);
        changDatas();
    }

    @Override
    public void keywordsetOnItemClick(int position) {
        // The tapped keyword becomes q, which is sent only when getexcat is 0 or 1.
        q = keywordjsons.optString(position);
        clearData();
    }
}
