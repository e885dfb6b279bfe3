/*
 * Shows the user's favorites for one category, chosen by the isfav argument, in a pull-to-refresh
 * RecyclerView. afterViews reads isfav, builds the adapter, registers the event handlers and
 * requests the list, and only then attaches the refresh header. getfavdata sends the request to
 * SchoolModel for "4" and to FavoritesDataModel otherwise. Results come back as
 * FavoritesgoodDataEvent, or as GetEduGetArtFavDataEvent for "4", and replace the whole list.
 * Category change events and deletions trigger a reload, and FavEvent triggers a redraw, so the
 * list follows changes made elsewhere.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaro.user.R;
import com.brasaro.user.adapter.FavoriteListAdapter;
import com.brasaro.user.datamodel.FavoritesDataModel;
import com.brasaro.user.datamodel.SchoolModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CollectDataEvent;
import com.brasaro.user.event.DelCollectDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FavEvent;
import com.brasaro.user.event.FavoritesgoodDataEvent;
import com.brasaro.user.event.GetEduArtFavDataEvent;
import com.brasaro.user.event.GetEduGetArtFavDataEvent;
import com.brasaro.user.event.GoodDataEvent;
import com.brasaro.user.event.TeachDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.ToastUtil;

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

@EFragment(R.layout.fragment_favgoods)
public class FavgoodFragment extends CubeFragment implements PtrHandler {
    /**
     * Category key taken from the arguments; it must be a decimal integer string, because the
     * adapter receives Integer.valueOf(isfav), which throws NumberFormatException otherwise.
     */
    protected String isfav;
    @ViewById(R.id.favorite_list_recyclerView)
    public RecyclerView favorite_list_recyclerView;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    private LinearLayoutManager layoutManager;
    private FavoriteListAdapter mAdapters;
    private ArrayList<JsonData> mListItems;
    @ViewById(R.id.text_nall)
    protected TextView text_nall;
    /**
     * Holds the isfav of the last FavoritesgoodDataEvent; the starting value is replaced when the
     * first such event arrives.
     */
    protected String backisfav="6";

    @AfterViews
    public void afterViews() {
        // Arguments must be set; a null Bundle throws NullPointerException here.
        Bundle bundle = getArguments();
        isfav = bundle.getString("isfav");
        Log.d("devlog",isfav);
        // initGoods runs first because the handlers registered in getDatas use mAdapters.
        initGoods();
        getDatas();

        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }

    private void initGoods() {
        layoutManager = new LinearLayoutManager(getActivity());
        favorite_list_recyclerView.setLayoutManager(layoutManager);
        mAdapters = new FavoriteListAdapter(getActivity(), this.mListItems,Integer.valueOf(isfav), FavoriteListAdapter.LAYOUT_HEADER_DEFAULT,
                FavoriteListAdapter.LAYOUT_FOOTER_DEFAULT);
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
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Pull is allowed only at the top, when item 0 is fully visible; with nothing laid out the
        // call returns NO_POSITION (-1) and the pull is refused.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // Reloads the list; the header closes when a result handler calls refreshComplete.
        getfavdata();
    }
    //针对不同的收藏刷新界面(不同界面收藏的删除）
    private void getDatas() {
        // Fragments for other categories receive the same event type, so the event's isfav is
        // compared with this fragment's; for example, a fragment with isfav "2" skips an event
        // tagged "1".
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            @SuppressWarnings("unused")
            public void onEvent(FavoritesgoodDataEvent event) {
               backisfav=event.isfav;
                if(isfav.equals(backisfav)){
                    // Replaces the whole list; when it comes back empty, the empty-list text is
                    // shown.
                    mListItems = event.data.optJson("data").toArrayList();
                    mAdapters.setItems(mListItems);
                    mAdapters.notifyDataSetChanged();
                    swipe_container.refreshComplete();
                    if (mListItems.size() == 0) {
                        text_nall.setVisibility(View.VISIBLE);
                    }
                }

            }
        }).tryToRegisterIfNot();
       // Only "1" to "4" add a category handler; any other value keeps just the shared handlers
       // registered around this switch.
       switch (isfav) {
            case "1":
                //产品
                EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
                    @SuppressWarnings("unused")
                    public void onEvent(GoodDataEvent event) {
                        // Reloads after a change to goods; the notify redraws the current items,
                        // and the new list is applied by the FavoritesgoodDataEvent handler.
                        getfavdata();
                        mAdapters.notifyDataSetChanged();
                    }
                }).tryToRegisterIfNot();
                break;
            case "2":
                //教程
                EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
                    @SuppressWarnings("unused")
                    public void onEvent(TeachDataEvent event) {
                       // Same reload-and-redraw pattern, triggered by TeachDataEvent.
                       getfavdata();
                        mAdapters.notifyDataSetChanged();
                    }
                }).tryToRegisterIfNot();
                break;
            case "3":
                //经销商
                EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
                    @SuppressWarnings("unused")
                    public void onEvent(CollectDataEvent event) {
                       // Same reload-and-redraw pattern, triggered by CollectDataEvent.
                       getfavdata();
                        mAdapters.notifyDataSetChanged();
                    }
                }).tryToRegisterIfNot();
                break;
            case "4":

                //学校、培训师
                EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
                    // For "4", getfavdata uses SchoolModel.getFavlist, and this handler fills the
                    // list from GetEduGetArtFavDataEvent without any category check.
                    @SuppressWarnings("unused")
                    public void onEvent(GetEduGetArtFavDataEvent event) {
                        mListItems = event.data.optJson("data").toArrayList();
                        mAdapters.setItems(mListItems);
                        mAdapters.notifyDataSetChanged();
                        swipe_container.refreshComplete();
                        if (mListItems.size() == 0) {
                            text_nall.setVisibility(View.VISIBLE);
                        }
                    }
                }).tryToRegisterIfNot();
                EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
                    @SuppressWarnings("unused")
                    public void onEvent(GetEduArtFavDataEvent event) {
                        // Reloads only when meta.code is the string "200"; any other code leaves
                        // the list unchanged.
                        String code= event.data.optJson("meta").optString("code");
                        if(code.equals("200")){
                        getfavdata();
                        mAdapters.notifyDataSetChanged();
                        }
                    }
                }).tryToRegisterIfNot();
                break;
        }
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(DelCollectDataEvent event) {
                // Reloads and shows a toast only when the deleted category delwhat equals isfav,
                // so only the matching list reacts.
                String delwhat=event.delwhat;
                if(delwhat.equals(isfav)){
                    getfavdata();
                    mAdapters.notifyDataSetChanged();
                    ToastUtil.show(getActivity(), "删除成功");
                }

            }
        }).tryToRegisterIfNot();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            @SuppressWarnings("unused")
            public void onEvent(FavEvent event) {
               // Only redraws the current items; no request is sent.
               mAdapters.notifyDataSetChanged();
            }
        }).tryToRegisterIfNot();
        // Sent after all handlers are registered, so the first result already has a handler to
        // reach.
        getfavdata();
    }
    public void getfavdata() {

        // The token is read from ACache under the key token for each request.
        String token = ACache.get(getActivity()).getAsString("token");
        // "4" goes to SchoolModel.getFavlist with only the token; every other category passes
        // isfav along to FavoritesDataModel.getFavList.
        if(isfav.equals("4")){
            SchoolModel.getFavlist(token);
        }else {
            FavoritesDataModel.getFavList(token, isfav);
        }

    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favgoods, null);
    }
}
