/*
 * Sends the token as a POST field to the MECHECK endpoint and posts the JSON reply as a
 * GrowthDataEvent on the EventCenter singleton, so the result goes to subscribers and not to the
 * caller.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GrowthDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class GrowthModel {

    public static void getMe(String token) {
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(new GrowthDataEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_MECHECK());
        // Unlike the level queries, this call puts the token in the request body, not in the URL.
        requestData.addPostData("token",token);
        requestData.addHeader("DB","bamaso");
        request.send();
    }
}
