/*
 * Shows an article topic as a vertical list, where tapping a row opens that article's detail page.
 * afterView sets up the toolbar, then initHotGoods prepares the list, registers a handler for
 * SpecialGoodsListDataEvent and requests the topic for the id extra. When the event arrives, its
 * data.goods array becomes jsonArt and a new EduListAdapter is attached with this activity as its
 * click listener. setOnItemClick uses the row position to look up the article_id in jsonArt.
 */
package com.brasaro.user.activity.special;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.activity.art.EduDetailActivity_;
import com.brasaro.user.adapter.EduListAdapter;
import com.brasaro.user.datamodel.SpecialModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SpecialGoodsListDataEvent;

import in.srain.cube.request.JsonData;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_special_list_art)
public class SpecialArtActivity extends ToolBarBaseActivity implements EduListAdapter.OnItemClickLitener {


    @ViewById(R.id.recyclerView_special_art)
    protected RecyclerView recyclerView_special_art;

    /**
     * Request parameters reused on every getDatas call; each call overwrites the id key.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();

    LinearLayoutManager layoutManager;

    EduListAdapter eduListAdapter;

    /**
     * Rows from the latest event. setOnItemClick indexes into this list, so a position only maps
     * to the right article because the adapter was built from the same list.
     */
    List<JsonData> jsonArt;


    /**
     * Runs after view injection, so recyclerView_special_art and the toolbar are available.
     */
    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.special_art_toolbar);
        toolbar.setTitle("文章专题");//设置主标题
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);//用Toolbar来替换Actionbar
        toolbar.setNavigationIcon(R.drawable.back);
        // The back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialArtActivity.this.onBackPressed();
            }
        });

        initHotGoods();
    }

    private void initHotGoods() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView_special_art.setLayoutManager(layoutManager);
        recyclerView_special_art.setHasFixedSize(true);
        recyclerView_special_art.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // Registered before getDatas runs, so the response event always finds this handler
        // waiting.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(SpecialGoodsListDataEvent event) {
                // Each event replaces jsonArt and the adapter together, which keeps the displayed
                // rows and the click lookups in step.
                jsonArt = event.data.optJson("data").optJson("goods").toArrayList();
               // The third argument makes this activity the receiver of row taps through
               // setOnItemClick.
               eduListAdapter = new EduListAdapter(SpecialArtActivity.this,jsonArt,SpecialArtActivity.this);
                recyclerView_special_art.setAdapter(eduListAdapter);

            }
        }).tryToRegisterIfNot();
        getDatas();
    }

    @Override
    public void setOnItemClick(int position) {
        Intent intent = new Intent(this, EduDetailActivity_.class);
        intent.putExtra("article_id", jsonArt.get(position).optString("article_id"));
        startActivity(intent);

    }

    /**
     * Starts the topic request; its result comes back as the event handled above.
     */
    private void getDatas() {
        data.put("id", id);
        SpecialModel.getSpecialGoodsList(data);
    }

    /**
     * Filled from the launching Intent extra of the same key.
     */
    @Extra
    String id;
    @Extra
    String describe;
}
