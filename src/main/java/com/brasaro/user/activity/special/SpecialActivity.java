/*
 * Shows a topic page of goods as a vertical list with a header image. Once the views are bound,
 * afterView sets up the toolbar and calls initHotGoods. initHotGoods prepares the list, registers
 * a handler for SpecialGoodsListDataEvent, and then asks SpecialModel to load the topic for the id
 * extra. When the event arrives, the handler reads data.special and data.goods, builds a fresh
 * GoodsDataListAdapter and fills it with the goods.
 */
package com.brasaro.user.activity.special;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.GoodsDataListAdapter;
import com.brasaro.user.datamodel.SpecialModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SpecialGoodsListDataEvent;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_special_list)
public class SpecialActivity extends ToolBarBaseActivity {

    @ViewById(R.id.goods_data_recyclerView)
    public RecyclerView goods_data_recyclerView;

    /**
     * A new adapter is built for each received event, so a second event replaces the list instead
     * of appending to it.
     */
    private GoodsDataListAdapter mAdapters = null;

    ArrayList<JsonData> mNewListItems;

    private ArrayList<JsonData> datas = null;

    /**
     * Request parameters for SpecialModel. The same map is reused on every getDatas call, and each
     * call overwrites its id key.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();

    @ViewById(R.id.icon_top)
    protected ImageView icon_top;

    JsonData titleJson;

    /**
     * Taken from data.special.headstr and passed to the adapter constructor together with the
     * header layout.
     */
    String imagestr = null;

    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.special_toolbar);
        toolbar.setTitle("专题页");//设置主标题
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);//用Toolbar来替换Actionbar
        toolbar.setNavigationIcon(R.drawable.back);

        // The toolbar's back arrow acts like the system back key and leaves this page.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialActivity.this.onBackPressed();
            }
        });

        initHotGoods();
    }

    private void initHotGoods() {
        goods_data_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        goods_data_recyclerView.setHasFixedSize(true);
        goods_data_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // The handler is registered before getDatas sends the request, so a receiver is already in
        // place when the response event is posted.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(SpecialGoodsListDataEvent event) {
                // Expects the response to look like {data: {special: {headstr, …}, goods: [...]}}.
                // Each element of the goods array becomes one list row.
                titleJson = event.data.optJson("data").optJson("special");
                imagestr = event.data.optJson("data").optJson("special").optString("headstr");
                mNewListItems = event.data.optJson("data").optJson("goods").toArrayList();
                // The adapter gets a header layout, a second layout resource and the header image
                // string. The goods are supplied afterwards through setObjects.
                mAdapters = new GoodsDataListAdapter(SpecialActivity.this, datas, R.layout.specialheaderview, R.layout.activity_no_list,imagestr);
                mAdapters.setHeader(SpecialActivity.this);
                mAdapters.setFooter(SpecialActivity.this);
                goods_data_recyclerView.setAdapter(mAdapters);
                mAdapters.setObjects(mNewListItems);
            }
        }).tryToRegisterIfNot();
        getDatas();
    }

    /**
     * Sends the topic request for the current id. The result comes back later as a
     * SpecialGoodsListDataEvent, not as a return value.
     */
    private void getDatas(){
        data.put("id",id);
        SpecialModel.getSpecialGoodsList(data);
    }

    /**
     * Filled from the launching Intent extra with the same key, and read by getDatas as the topic
     * to load.
     */
    @Extra
    String id;
    @Extra
    String describe;
}
