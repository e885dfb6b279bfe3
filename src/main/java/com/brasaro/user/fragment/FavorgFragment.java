/*
 * Shows a pull-to-refresh list of favorites of kind "3" for the token stored in ACache. After view
 * injection, initGoods sets up a vertical RecyclerView with a FavoriteListAdapter built for kind 3
 * and calls getDatas. getDatas registers a handler for FavoritesgoodDataEvent and then asks
 * FavoritesDataModel for the list. Replies for other kinds are ignored, and a matching reply
 * replaces the adapter's items and closes the pull header. Each pull from the top repeats
 * getDatas.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.adapter.FavoriteListAdapter;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FavoritesgoodDataEvent;
import com.brasaro.user.util.ACache;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_favorg)
public class FavorgFragment extends CubeFragment implements
        PtrHandler {

    @ViewById(R.id.favorite_list_recyclerView)
    public RecyclerView favorite_list_recyclerView;

    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;

    private LinearLayoutManager layoutManager;


    private FavoriteListAdapter mAdapters;

    private ArrayList<JsonData> mListItems;

    /**
     * initGoods runs before the pull handler is set because it creates layoutManager, which every
     * pull reads in checkCanDoRefresh.
     */
    @AfterViews
    public void afterViews() {


        initGoods();

        swipe_container.setPtrHandler(this);


        final StoreHouseHeader header = new StoreHouseHeader(getActivity());
        // 15 dp of top padding, converted to pixels for the screen density.
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        // The header closes over 3000 ms once refreshComplete is called.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        // The header gets the pull progress so its text animation follows the finger.
        swipe_container.addPtrUIHandler(header);

    }


    private void initGoods() {
        layoutManager = new LinearLayoutManager(getActivity());
        favorite_list_recyclerView.setLayoutManager(layoutManager);


        // The 3 matches the kind sent with the request and checked in the handler. FavteaFragment
        // uses the same adapter with 2.
        mAdapters = new FavoriteListAdapter(getActivity(), mListItems, 3, FavoriteListAdapter.LAYOUT_HEADER_DEFAULT, FavoriteListAdapter.LAYOUT_FOOTER_DEFAULT);

        favorite_list_recyclerView.setHasFixedSize(true);
        favorite_list_recyclerView.setAdapter(mAdapters);
        favorite_list_recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        getDatas();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling is allowed only with item 0 fully visible. An empty layout gives NO_POSITION
        // (-1), so no pull starts.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

        getDatas();
    }

    private void getDatas() {


        // Registered before the request below is sent, so the reply has a listener when it
        // arrives.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            public void onEvent(FavoritesgoodDataEvent event) {
                // FavoritesgoodDataEvent carries replies for several kinds, and FavteaFragment
                // asks for "2", so isfav keeps only this list's replies.
                if (!"3".equals(event.isfav)) return; // the list of another kind
                Log.i("org", event.data.optJson("data").toString());
                // Here the items are the data array itself, not a nested field, and they replace
                // the old list.
                mListItems = event.data.optJson("data").toArrayList();
                mAdapters.setObjects(mListItems);
                swipe_container.refreshComplete();

            }

        }).tryToRegisterIfNot();

        // The token is read from ACache under the key "token" on every call, so a pull uses the
        // current stored value.
        FavoritesDataModel.getFavList(ACache.get(getActivity()).getAsString("token"), "3");
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Supplies CubeFragment's view from the same layout named in @EFragment, inflated without
        // a parent.
        return inflater.inflate(R.layout.fragment_favorg, null);
    }
}
