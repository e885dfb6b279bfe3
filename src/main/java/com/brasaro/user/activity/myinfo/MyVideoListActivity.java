/*
 * Lists the user's video course orders through a chain of two requests. GrowthModel.getMe is first
 * called with the cached token. When that reply's meta.code is 200, its bamaso_id is used to
 * request the video list. The list reply then builds a new adapter and attaches it to the
 * RecyclerView. Both handlers are registered before the first request goes out.
 */
package com.brasaro.user.activity.myinfo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.MyVideoListAdapter;
import com.brasaro.user.datamodel.GrowthModel;
import com.brasaro.user.datamodel.VideoListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GrowthDataEvent;
import com.brasaro.user.event.MyVideoListDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_myinfo_video)
public class MyVideoListActivity extends ToolBarBaseActivity{

    /**
     * Holds video_orders from the latest list reply; it is null until one arrives.
     */
    ArrayList<JsonData> myVideoJson;
    private MyVideoListAdapter myVideoListAdapter;

    @ViewById(R.id.myinfo_video_recyclerView)
    public RecyclerView myinfo_video_recyclerView;

    @AfterViews
    public void afterView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, "我的视频课", this);

        myinfo_video_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myinfo_video_recyclerView.setHasFixedSize(true);

        //个人中心网络请求
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(final GrowthDataEvent event) {
                final String code = event.data.optJson("meta").optInt("code") + "";
                // A non-200 profile reply sends no list request, so the list stays empty.
                if("200".equals(code)) {
                    String bamaso_id = event.data.optJson("data").optString("bamaso_id");
                    VideoListDataModel.myvideolist(bamaso_id);
                }
            }
        }).tryToRegisterIfNot();

        //视频课网络请求
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(final MyVideoListDataEvent event) {
                myVideoJson = event.data.optJson("data").optJson("video_orders").toArrayList();
                // Each reply makes a new adapter with header and footer layouts. setObjects then
                // receives the same list again.
                myVideoListAdapter = new MyVideoListAdapter(MyVideoListActivity.this, myVideoJson, R.layout.videoheaderxiew, R.layout.mainfooterview, null);
                myinfo_video_recyclerView.setAdapter(myVideoListAdapter);
                myVideoListAdapter.setObjects(myVideoJson);
            }
        }).tryToRegisterIfNot();


        // Starts the chain; everything after it happens in the two handlers above.
        GrowthModel.getMe(ACache.get(this).getAsString("token"));
    }

}
