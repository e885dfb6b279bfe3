/*
 * Fetches the business-zone list that matches a city name and posts the JSON reply as a
 * SearchZoneDataEvent on EventCenter. It builds a single SimpleRequest with one query parameter
 * and the DB header, and the handler forwards the reply without checking it.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SearchZoneDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 选择商圈-搜索--获取相关商圈列表
 *
 */
public class SearchCommonZoneModel {
    /**
     * 选择商圈-搜索--获取相关商圈列表
     */
    public static void getZone(final String city_name) {
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(new SearchZoneDataEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETCOMMONZONES());
        // The city name is passed through unchanged as the city_name query value; the handler
        // never reads it.
        requestData.addQueryData("city_name",city_name);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

}
