/*
 * Shows a two-level category browser: a vertical list of top-level categories and a two-column
 * grid with the children of the chosen one. Both adapters start on null data. A bus handler fills
 * them when the category response event arrives. The list adapter calls back through
 * setOnItemClick, which swaps the grid to the tapped category's children. The fetched category
 * array lives in mAllCats, which both the handler and the click callback index by position.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.brasaro.user.R;
import com.brasaro.user.adapter.Cats2Adapter;
import com.brasaro.user.adapter.Cats3Adapter;
import com.brasaro.user.datamodel.AllCatsDataModel;
import com.brasaro.user.event.AllCatsDataEvent;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;

import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_all_cats)
public class AllCatsActivity extends ToolBarBaseActivity implements Cats2Adapter.OnItemClickLitener {

    @ViewById(R.id.goods_search_toolbar)
    public Toolbar toolbar;
    @ViewById(R.id.activity_all_cats_2)
    public RecyclerView activity_all_cats_2;
    private Cats2Adapter mcats2Adapters;
    private Cats3Adapter mcats3Adapters;
    @ViewById(R.id.activity_all_cats_gv_3)
    public RecyclerView activity_all_cats_gv_3;
    /**
     * The "cats" array from the last response, indexed by list position; stays null until the
     * first event arrives.
     */
    private JsonData mAllCats=null;
    /**
     * Children of the category the grid shows; only set from the first category when a response
     * arrives.
     */
    private JsonData mCats3=null;
    @ViewById(R.id.action_search)
    public EditText action_search;

    @AfterViews
    public void afterView() {
        initToolbar();
        activity_all_cats_2.setLayoutManager(new LinearLayoutManager(this));
        activity_all_cats_2.setHasFixedSize(true);
        mcats2Adapters = new Cats2Adapter(this, mAllCats, this);

        activity_all_cats_2.setAdapter(mcats2Adapters);
        mcats3Adapters = new Cats3Adapter(this, mCats3);
        activity_all_cats_gv_3.setLayoutManager(new GridLayoutManager(this,2));
        activity_all_cats_gv_3.setAdapter(mcats3Adapters);
        // The handler is bound and registered before getAllCats is called, so it is in place
        // before the request goes out.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(AllCatsDataEvent dataevent) {
                Log.i("all cats",dataevent.data.optJson("data").optJson("cats").toString());
                mAllCats=dataevent.data.optJson("data").optJson("cats");
                mcats2Adapters.setObjects(mAllCats);
                // The grid opens on the first category's children; with cats [A, B] it shows
                // A.child until the user taps B.
                mCats3=mAllCats.optJson(0).optJson("child");
                mcats3Adapters.setObjects(mCats3);
            }
        }).tryToRegisterIfNot();
        // Requests category data with argument 1; the result comes back as an AllCatsDataEvent to
        // the handler above.
        AllCatsDataModel.getAllCats(1);
    }

    @Click(R.id.goods_search_search)
    void buttonClicked() {
        startActivity(new Intent(AllCatsActivity.this,GoodsSearchActivity_.class));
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
    }

    @Override
    public void setOnItemClick(int position) {
        // Position is the tapped row in the list adapter and maps to the same index in mAllCats;
        // tapping row 1 of [A, B] shows B.child in the grid.
        mcats3Adapters.setObjects(mAllCats.optJson(position).optJson("child"));
    }
}
