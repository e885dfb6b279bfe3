/*
 * Shows a plain, non-refreshing list of goods whose data is pushed in from outside through
 * setDatas. After view injection, initGoods sets up a vertical RecyclerView with a
 * GoodsDataListAdapter; this fragment sends no request and handles no events.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.adapter.GoodsDataListAdapter;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_map_goods_list)
public class MapGoodsListFragment extends CubeFragment {

    @ViewById(R.id.goods_data_recyclerView)
    public RecyclerView goods_data_recyclerView;


    private LinearLayoutManager layoutManager;
    private GoodsDataListAdapter mAdapters;
    private ArrayList<JsonData> mListItems = null;


    @AfterViews
    public void afterViews() {
        initGoods();
    }

    private void initGoods() {
        layoutManager = new LinearLayoutManager(getActivity());
        goods_data_recyclerView.setLayoutManager(layoutManager);
        // Starts with a null list, and the items only come through setDatas.
        mAdapters = new GoodsDataListAdapter(getActivity(), mListItems, GoodsDataListAdapter.LAYOUT_HEADER_DEFAULT, GoodsDataListAdapter.LAYOUT_FOOTER_DEFAULT);
        goods_data_recyclerView.setHasFixedSize(true);
        goods_data_recyclerView.setAdapter(mAdapters);

    }

    /**
     * Call this only after the views are injected, because mAdapters is created in initGoods.
     */
    public void setDatas(ArrayList<JsonData> data) {
        mListItems = data;
        // The passed list is handed to the adapter as it is and replaces the previous one.
        mAdapters.setObjects(mListItems);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // CubeFragment gets its view from the layout also named in @EFragment, inflated with no
        // parent.
        return inflater.inflate(R.layout.fragment_map_goods_list, null);
    }

}
