/*
 * Static helpers that each build one POST request for a video endpoint, add the shared DB header,
 * send it, and later wrap the JSON reply in a success event posted to the EventCenter bus. No
 * method returns data, so callers get results only by subscribing to the matching event type.
 * getVideoList also puts the caller's level into its event, so a subscriber can match a reply to
 * the list that asked for it.
 */
package com.brasaro.user.datamodel;

import android.util.Log;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyVideoListDataEvent;
import com.brasaro.user.event.VideoCategoryDataEvent;
import com.brasaro.user.event.VideoGetPayDataEvent;
import com.brasaro.user.event.VideoListDataEvent;
import com.brasaro.user.event.VideoPayDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

public class VideoListDataModel {

    /**
     * level must be final because the anonymous handler reads it after this method has returned.
     * mapParams must not be null, since the log call below dereferences it before anything is
     * sent.
     */
    public static void getVideoList(final String level, HashMap<String, Object> mapParams) {

        Log.d("hehsuo data" , mapParams.toString());

        final RequestJsonHandler requestHandler = new RequestJsonHandler() {

            @Override
            public void onRequestFinish(JsonData data) {
                // Each handler instance captures its own level, so overlapping requests for
                // different levels post events tagged with the level of the call that issued them.
                EventCenter.getInstance().post(
                        new VideoListDataEvent().setSuccessLevel(level).setSuccessData(
                                data));
            }
        };

        // The URL, body and header must all be set on the request data before send is called, so
        // all configuration sits between creation and send.
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETVIDEOLIST());

        //设置请求的参数
        requestData.addPostData(mapParams);
        // Every method in this class sends the same DB header value.
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    //视频是否购买过
    public static void checkBuy(String lesson_id,String bamaso_id) {

        final RequestJsonHandler requestHandler = new RequestJsonHandler() {

            @Override
            public void onRequestFinish(JsonData data) {
                // checkBuy and createfreeOrder both post VideoGetPayDataEvent. A subscriber to
                // that type receives both replies and cannot tell them apart by type alone.
                EventCenter.getInstance().post(
                        new VideoGetPayDataEvent().setSuccessData(
                                data));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_VIDEOGETPAY());
        requestData.addPostData("lesson_id", lesson_id);
        requestData.addPostData("bamaso_id", bamaso_id);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    //创建免费订单
    public static void createfreeOrder(String lesson_id,String bamaso_id) {

        final RequestJsonHandler requestHandler = new RequestJsonHandler() {

            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(
                        new VideoGetPayDataEvent().setSuccessData(
                                data));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_ADDFREEVIDEOORDER());
        requestData.addPostData("lesson_id", lesson_id);
        requestData.addPostData("bamaso_id", bamaso_id);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    //创建支付订单
    public static void createpayOrder(String lesson_id,String bamaso_id, int amount) {

        final RequestJsonHandler requestHandler = new RequestJsonHandler() {

            @Override
            public void onRequestFinish(JsonData data) {
                // Unlike the free-order path, the paid order posts VideoPayDataEvent.
                EventCenter.getInstance().post(
                        new VideoPayDataEvent().setSuccessData(
                                data));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_ADDVIDEOORDER());
        requestData.addPostData("lesson_id", lesson_id);
        requestData.addPostData("bamaso_id", bamaso_id);
        // amount is passed through as given; this method does no range or sign check.
        requestData.addPostData("amount", amount);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    // 视频分类
    public static void videoCategory(){

        final RequestJsonHandler requestHandler = new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData data) {
                 // This request takes no caller arguments, so the event carries no tag beyond the
                 // data.
                 EventCenter.getInstance().post(new VideoCategoryDataEvent().setSuccessData(data));
            }
        };


        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_VIDEOCATEGORY());

        requestData.addPostData("" ,"");
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    //我的视频列表
    public static void myvideolist(String bamaso_id){

        final RequestJsonHandler requestHandler = new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData data) {
                  // Replies go to MyVideoListDataEvent rather than VideoListDataEvent, so they
                  // carry no level tag.
                  EventCenter.getInstance().post(new MyVideoListDataEvent().setSuccessData(data));
            }
        };


        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_MYVIDEOLIST());

        requestData.addPostData("bamaso_id" ,bamaso_id);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

}
