/*
 * Two calls send the same list value as a POST field to the same IM info endpoint, and they differ
 * only in the event they post. getUserList posts ImGetUserEvent and also logs the reply, while
 * addUserList posts ImAddUserEvent without logging. Because both replies come from the same
 * endpoint, the event type is what lets a subscriber know which call a reply answers.
 */
package com.brasaro.user.datamodel;

import android.util.Log;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.ImAddUserEvent;
import com.brasaro.user.event.ImGetUserEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 获取用户昵称
 */
public class ImGetUserList {

    public static void getUserList(String list){
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                Log.i("qqqqqqqqheshuo","获取好友昵称返回的参数"+jsonData.toString());
                EventCenter.getInstance().post(new ImGetUserEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_IM_INFO());
        // The list is sent as a single string field; its contents are passed on as given.
        requestData.addPostData("list",list);
        requestData.addHeader("DB","bamaso");
        request.send();

    }
    public static void addUserList(String list){
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // Posting a different event for the same endpoint keeps a subscriber to
                // ImGetUserEvent from also handling these replies.
                EventCenter.getInstance().post(new ImAddUserEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_IM_INFO());
        requestData.addPostData("list",list);
        requestData.addHeader("DB","bamaso");
        request.send();

    }
}
