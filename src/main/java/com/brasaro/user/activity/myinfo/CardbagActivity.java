/*
 * Lists the user's card bag entries in a RecyclerView with pull-to-refresh. afterViews sets up the
 * toolbar, list and adapter, then registers a CardbagDataEvent handler. After that it requests
 * data through CardbagDataModel.getCardbag with the cached token, and pulling down sends the same
 * request from onRefreshBegin. Replies reach the screen only through the handler, which swaps the
 * adapter's items when the meta code is "200". The handler ends the pull header in both branches.
 * checkCanDoRefresh allows a pull only while the list's first item is fully visible.
 */
package com.brasaro.user.activity.myinfo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.CardbagAdapter;
import com.brasaro.user.datamodel.CardbagDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CardbagDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AddActivityUtil;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.cardbagheaderview)
public class CardbagActivity extends ToolBarBaseActivity implements PtrHandler {
    /**
     * Null until the first successful reply. Each reply replaces the whole list rather than
     * appending to it.
     */
    private ArrayList<JsonData> mListItems;
    @ViewById
    public TextView cardbag_null, cardbag_tip;

    private CardbagAdapter cardbagAdapter;
    private LinearLayoutManager layoutManager;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    @ViewById(R.id.activity_cardbag_list)
    public RecyclerView activity_cardbag_list;
    public Toast toast;
    private String token;

    @AfterViews
    public void afterViews() {
        AddActivityUtil.addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);

        Utils.toolBarUtil(toolbar, "我的卡包", this);
        layoutManager = new LinearLayoutManager(this);
        activity_cardbag_list.setLayoutManager(layoutManager);
        // The adapter starts with the still-null list; items arrive later through setItems in the
        // event handler.
        cardbagAdapter = new CardbagAdapter(this, mListItems, CardbagAdapter.LAYOUT_HEADER_DEFAULT, CardbagAdapter.LAYOUT_FOOTER_DEFAULT);
        activity_cardbag_list.setHasFixedSize(true);
        activity_cardbag_list.setAdapter(cardbagAdapter);
        activity_cardbag_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(CardbagDataEvent dataevent) {
                // Only meta code "200" counts as success. Any other code hides the tip and shows
                // the empty-state view.
                if (dataevent.data.optJson("meta").optString("code").equals("200")) {
                    mListItems = dataevent.data.optJson("data").toArrayList();
                    cardbagAdapter.setItems(mListItems);
                    cardbagAdapter.notifyDataSetChanged();
                    // Ends the pull header that onRefreshBegin started; a refusal ends it below.
                    swipe_container.refreshComplete();
                    // A successful but empty list leaves both views with whatever visibility they
                    // already had.
                    if (mListItems.size() > 0) {
                        cardbag_tip.setVisibility(View.VISIBLE);
                        cardbag_null.setVisibility(View.GONE);
                    }
                } else {
                    swipe_container.refreshComplete();
                    cardbag_tip.setVisibility(View.GONE);
                    cardbag_null.setVisibility(View.VISIBLE);
                }
            }
        }).tryToRegisterIfNot();
        // The token is read from ACache under "token" before the first request. onRefreshBegin
        // reads it again, so a changed cached value is used on later pulls.
        token = ACache.get(getApplication()).getAsString("token");

        CardbagDataModel.getCardbag(token);

        // Making this activity the handler routes pulls to checkCanDoRefresh and onRefreshBegin.
        // The StoreHouseHeader is added both as the header view and as a UI handler, so it
        // animates with the pull.
        swipe_container.setPtrHandler(this);
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");


        // The header takes 3000 ms to close after refreshComplete.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // The method returns 0 only while the top row is fully on screen. When no item is fully
        // visible, it returns RecyclerView.NO_POSITION (-1), which also refuses the pull.
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // The reply returns as a CardbagDataEvent, and that handler calls refreshComplete to end
        // this pull.
        token = ACache.get(getApplication()).getAsString("token");
        CardbagDataModel.getCardbag(token);
    }

}
