/*
 * Fetches the details of one goods item by id and posts the JSON reply as a GoodsDetailDataEvent
 * on the EventCenter singleton. The request carries the item id and the cached login token as
 * query parameters.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsDetailDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class GoodsDetailDataModel {
    public static void getGoodsDetail(final String good_id) {
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(new GoodsDetailDataEvent().setSuccessData(jsonData));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        ACache mCache = ACache.get(BrasaroApplication.getInstance());

        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GOODS_DETAIL());
        requestData.addQueryData("good_id", good_id);
        // When no token is cached, an empty string is sent, so every request has the token
        // parameter, including requests from logged-out users.
        requestData.addQueryData("token",mCache.getAsString("token")!=null?mCache.getAsString("token"):"");
        requestData.addHeader("DB","bamaso");
        request.send();
    }
}
