/*
 * Shows a list of popular goods in a RecyclerView with a header and a footer, and keeps it current
 * through EventCenter events. During view setup the fragment registers its handlers, builds the
 * adapter with no items yet, and then requests the hot list through GoodsListDataModel. When a
 * GoodsHotListDataEvent arrives, its goods array replaces the adapter's items. A city change or a
 * successful login sends the same request again. A GoodDataEvent only shows its meta message as a
 * toast.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.adapter.GoodsDataListAdapter;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CityChangeEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodDataEvent;
import com.brasaro.user.event.GoodsHotListDataEvent;
import com.brasaro.user.event.LoginDataEvent;
import com.brasaro.user.event.LoginTellDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.CacheConstants;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main)
public class MainFragment extends CubeFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // With a null parent, the LayoutParams declared on the layout's root are not applied, and
        // the view is not attached here.
        return inflater.inflate(R.layout.fragment_main, null);
    }

    @ViewById(R.id.go)
    public Button go;
    /**
     * Built once in initHotGoods. Each hot-list response hands it a new item list.
     */
    private GoodsDataListAdapter mAdapters = null;
    /**
     * Stays null until the first hot-list response. The adapter is created while it is still null.
     */
    private ArrayList<JsonData> datas = null;
    private LinearLayoutManager layoutManager;
    @ViewById(R.id.goods_data_recyclerView)
    public RecyclerView goods_data_recyclerView;
    @ViewById(R.id.icon_top)
    protected ImageView icon_top;

    @AfterViews
    public void afterViews() {
        // The toast text is meta.message from the event payload, shown for any GoodDataEvent this
        // fragment receives.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodDataEvent event) {
                Toast.makeText(getActivity(), event.data.optJson("meta").optString("message"),
                        Toast.LENGTH_SHORT).show();
            }
        }).tryToRegisterIfNot();
        // Runs after the handler above is bound, and only once the annotated views are injected,
        // because initHotGoods uses goods_data_recyclerView and icon_top.
        initHotGoods();
    }

    private void initHotGoods() {
        layoutManager = new LinearLayoutManager(getActivity());
        goods_data_recyclerView.setLayoutManager(layoutManager);
        goods_data_recyclerView.setHasFixedSize(true);
        goods_data_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        // datas is still null here, so the list starts empty apart from the header and footer
        // layouts passed in. Items arrive later through setItems.
        mAdapters = new GoodsDataListAdapter(getActivity(), datas, R.layout.mainheaderview, R.layout.main_footer_list);
        mAdapters.setHeader(getActivity());
        mAdapters.setFooter(getActivity());
        goods_data_recyclerView.setAdapter(mAdapters);
        // This handler is bound before the request below is sent, so it is in place when a
        // response arrives.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsHotListDataEvent event) {
                // Takes the data.goods array of the response. Each response replaces the previous
                // list entirely.
                datas = event.data.optJson("data").optJson("goods").toArrayList();
                ACache mCache = ACache.get(BrasaroApplication.getInstance());
                // Every key defaults to an empty string. A key that was absent from the cache is
                // written back as "", so a later null check on it no longer sees it as missing.
                String token="",tel="",current_city="",city="",latitude="",longitude="",radius="",goods_search_history="";
                if (mCache.getAsString("token") != null) {
                    token=mCache.getAsString("token");
                }
                if (mCache.getAsString("tel") != null) {
                    tel=mCache.getAsString("tel");
                }
                if (mCache.getAsString("current_city") != null) {
                    current_city=mCache.getAsString("current_city");
                }
                if (mCache.getAsString("city") != null) {
                    city=mCache.getAsString("city");
                }
                if (mCache.getAsString("latitude") != null) {
                    latitude=mCache.getAsString("latitude");
                }
                if (mCache.getAsString("longitude") != null) {
                    longitude=mCache.getAsString("longitude");
                }
                if (mCache.getAsString("radius") != null) {
                    radius=mCache.getAsString("radius");
                }
                if (mCache.getAsString(CacheConstants.GOODS_SEARCH_HISTORY) != null) {
                    goods_search_history=mCache.getAsString(CacheConstants.GOODS_SEARCH_HISTORY);
                }
                // The eight values read above are put back; other cached keys stay.
                mCache.put("token", token);
                mCache.put("tel", tel);
                mCache.put("current_city", current_city);
                mCache.put("city", city);
                mCache.put("latitude", latitude);
                mCache.put("longitude", longitude);
                mCache.put("radius", radius);
                mCache.put("goods_search_history",goods_search_history);
                // Set again on every response. Each call replaces the previous listener. A tap
                // scrolls to the first row and hides the button.
                icon_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutManager.smoothScrollToPosition(goods_data_recyclerView, null, 0);
                        icon_top.setVisibility(View.GONE);
                    }
                });
                // notifyDataSetChanged redraws every row, because the adapter is not told which
                // items changed.
                mAdapters.setItems(datas);
                mAdapters.notifyDataSetChanged();
            }
        }).tryToRegisterIfNot();
        // The map is captured by the handlers below, so every refetch sends the same parameters:
        // sort "popular" and perpage "15".
        final HashMap<String, Object> data = new HashMap<>();
        data.put("sort", "popular");
        data.put("perpage", "15");
        // First load uses the three-argument overload. The refetches below use the four-argument
        // one with a trailing true.
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.Hot, false);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(CityChangeEvent event) {
                GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.Hot, false, true);//让商品列表页自动刷新
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(LoginDataEvent event) {
                // Only a meta code equal to the string "200" triggers a refetch. Any other login
                // result is ignored.
                if (event.data.optJson("meta").optString("code").equals("200")) {
                    GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.Hot, false, true);//让商品列表页自动刷新
                }
            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(LoginTellDataEvent event) {
                if (event.data.optJson("meta").optString("code").equals("200")) {
                    GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.Hot, false, true);//让商品列表页自动刷新
                }
            }
        }).tryToRegisterIfNot();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
