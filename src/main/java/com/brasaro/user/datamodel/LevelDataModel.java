/*
 * Fetches two level figures for a user by token and posts each JSON reply on the EventCenter
 * singleton: getLevelA posts LevelADataEvent and getLevelC posts LevelCDataEvent. Both methods
 * send their values as query parameters.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.LevelADataEvent;
import com.brasaro.user.event.LevelCDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 等级
 */
public class LevelDataModel {

    /**
     * 积分总数
     */
    public static void getLevelA(String token) {
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(new LevelADataEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_LEVELA());
        // The token is sent as a query parameter, passed on as given.
        requestData.addQueryData("token", token);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    /**
     * la and lb are sent unchanged as query parameters next to the token. There is no range check,
     * so any int, including a negative one, reaches the server.
     */
    public static void getLevelC(int la,int lb,String token) {
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // This event type differs from getLevelA's, so a subscriber to one does not
                // receive the other's reply.
                EventCenter.getInstance().post(new LevelCDataEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_LEVELC());
        requestData.addQueryData("la",la);
        requestData.addQueryData("lb",lb);
        requestData.addQueryData("token", token);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

}
