/*
 * Shows the user's card bag as a pull-to-refresh list. afterViews builds the toolbar and the list
 * with an adapter on null data. It registers a handler for the card bag response event and sends
 * the first request with the cached token. The handler swaps in the response array when the meta
 * code is "200" and ends the refresh either way. Pulling down at the top of the list calls
 * onRefreshBegin, which sends the same request again, so the first load and every refresh go
 * through that one handler.
 */
package com.brasaro.user.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.adapter.CardbagAdapter;
import com.brasaro.user.datamodel.CardbagDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.CardbagDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.ACache;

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
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    @ViewById(R.id.activity_cardbag_list)
     public  RecyclerView activity_cardbag_list;
    /**
     * Null until a successful response arrives; then it holds the "data" array turned into a list
     * of items.
     */
    private ArrayList<JsonData> mListItems;
    private CardbagAdapter cardbagAdapter;
    private LinearLayoutManager layoutManager;
    private String token;
    public Toast toast;

    @AfterViews
    public void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("卡包");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layoutManager = new LinearLayoutManager(this);
        activity_cardbag_list.setLayoutManager(layoutManager);
        // The default header and footer layout constants are passed so the adapter can add its own
        // header and footer rows around the items.
        cardbagAdapter = new CardbagAdapter(this, mListItems, CardbagAdapter.LAYOUT_HEADER_DEFAULT, CardbagAdapter.LAYOUT_FOOTER_DEFAULT
        );
        activity_cardbag_list.setHasFixedSize(true);
        activity_cardbag_list.setAdapter(cardbagAdapter);
        // Both callbacks only call super, so scrolling adds no behaviour here.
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
                Log.i("cardbag", dataevent.data.optJson("data").toString());
                JsonData data = dataevent.data.optJson("data");
                // Only a meta code of "200" replaces the list. Any other code shows meta.message in
                // a toast. Either way the refresh header closes.
                if (dataevent.data.optJson("meta").optString("code").equals("200")) {
                    mListItems = dataevent.data.optJson("data").toArrayList();
                    Log.i("arraylist", mListItems.size() + "");
                    cardbagAdapter.setObjects(mListItems);
                    swipe_container.refreshComplete();
                } else {
                    Toast.makeText(CardbagActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                    swipe_container.refreshComplete();
                }
            }
        }).tryToRegisterIfNot();
        // The token is read from the cache at application scope, here and again on each refresh,
        // so every request uses whatever token is stored at that moment.
        token = ACache.get(getApplication()).getAsString("token");
        CardbagDataModel.getCardbag(token);
        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        // The refresh header draws the given word as its animated shape.
        header.initWithString("brasaro");
        // When the header closes, its closing animation takes 3000 ms.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);


    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        // Pull-to-refresh is allowed only while the item at adapter position 0 is fully visible,
        // that is, when the list is scrolled to the top.
        return (0 == layoutManager.findFirstCompletelyVisibleItemPosition());
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        token = ACache.get(getApplication()).getAsString("token");
        CardbagDataModel.getCardbag(token);

    }


}
