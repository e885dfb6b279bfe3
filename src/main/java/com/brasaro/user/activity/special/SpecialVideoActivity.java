/*
 * Shows a video topic as a vertical list of lessons, using the same layout and the same
 * SpecialGoodsListDataEvent flow as the article topic. afterView sets up the toolbar, then
 * initHotGoods prepares the list, registers the event handler and requests the topic by its id
 * extra. The handler turns data.goods into jsonVideo and attaches a new VideoDataListAdapter
 * filled with it. setOnItemClick opens VideoDetailListActivity_ with the tapped lesson's id and a
 * Bundle of playback parameters.
 */
package com.brasaro.user.activity.special;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.activity.video.VideoDetailListActivity_;
import com.brasaro.user.adapter.EduListAdapter;
import com.brasaro.user.adapter.VideoDataListAdapter;
import com.brasaro.user.datamodel.SpecialModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SpecialGoodsListDataEvent;
import com.brasaro.user.videoplayerutil.LetvParamsUtils;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Reuses the article topic's layout, so the RecyclerView and toolbar ids below are the same as on
 * that screen.
 */
@EActivity(R.layout.activity_special_list_art)
public class SpecialVideoActivity extends ToolBarBaseActivity implements EduListAdapter.OnItemClickLitener {


    @ViewById(R.id.recyclerView_special_art)
    protected RecyclerView recyclerView_special_art;

    /**
     * Request parameters reused across getDatas calls; each call overwrites the id key.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();

    LinearLayoutManager layoutManager;

    /**
     * Latest lesson rows, shared by the adapter and setOnItemClick, which looks up lesson_id by
     * position.
     */
    ArrayList<JsonData> jsonVideo;


    VideoDataListAdapter mAdapter;


    /**
     * Runs after view injection, so the list and the toolbar are already bound.
     */
    @AfterViews
    public void afterView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.special_art_toolbar);
        toolbar.setTitle("视频专题");//设置主标题
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);//用Toolbar来替换Actionbar
        toolbar.setNavigationIcon(R.drawable.back);

        // The back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialVideoActivity.this.onBackPressed();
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
        // Registered before the request is sent, so the response event has a receiver.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(SpecialGoodsListDataEvent event) {
                jsonVideo = event.data.optJson("data").optJson("goods").toArrayList();
                // The adapter receives jsonVideo when it is constructed and again through
                // setObjects. It also gets separate header and footer layouts, and null for its
                // last argument.
                mAdapter = new VideoDataListAdapter(SpecialVideoActivity.this,jsonVideo,R.layout.videoheaderxiew,R.layout.mainfooterview,null);

                recyclerView_special_art.setAdapter(mAdapter);
                mAdapter.setObjects(jsonVideo);
            }
        }).tryToRegisterIfNot();
        getDatas();
    }

    @Override
    public void setOnItemClick(int position) {
        Intent intent = new Intent(this, VideoDetailListActivity_.class);
        intent.putExtra("lesson_id",jsonVideo.get(position).optString("lesson_id"));
        Log.d("jdoe lesson_id",jsonVideo.get(position).optString("lesson_id"));
        // A fixed uuid and the three strings below are packed by setVodParams into the Bundle sent
        // with the Intent.
        String uuid = "9d8aj45kmt";
        String vuid = "";
        String checkCode = "";
        String payName = "";
        Bundle b= LetvParamsUtils.setVodParams(uuid, vuid, checkCode, payName, "");
        intent.putExtra("data",b);
        startActivity(intent);

    }

    /**
     * Starts the topic request; its result comes back as the event handled in initHotGoods.
     */
    private void getDatas() {
        data.put("id", id);
        SpecialModel.getSpecialGoodsList(data);
    }

    /**
     * Filled from the launching Intent extra of the same key, and read by getDatas.
     */
    @Extra
    String id;
    @Extra
    String describe;
}
