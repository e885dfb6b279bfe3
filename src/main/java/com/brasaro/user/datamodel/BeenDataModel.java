/*
 * Sends one POST with the token and goods id to the BEEN endpoint and publishes the JSON reply as
 * a BeenDataEvent through the EventCenter singleton. Callers get the result by subscribing to that
 * event, not from the void return.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.BeenDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class BeenDataModel {
    public static void getBeen(String token, String goodid){
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData responseData) {
                EventCenter.getInstance().post(new BeenDataEvent().setSuccessData(responseData));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_BEEN());
        requestData.addPostData("token", token);
        // The goodid argument is sent under the key "goodsid".
        requestData.addPostData("goodsid", goodid);
        request.send();
    }
}
