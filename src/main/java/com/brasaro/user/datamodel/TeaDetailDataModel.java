/*
 * Serves the detail page for a product review: getTeaDetail fetches the review with the token, and
 * getTeaVisit adds to its visit count without one. Both send the review id under the query key
 * "owner", and each posts its reply as its own event on EventCenter.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.TeaDetailDataEvent;
import com.brasaro.user.event.TeaVisitDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 主页-爆品测评-测评详情页
 *
 */
public class TeaDetailDataModel {
    /**
     * 主页-爆品测评-测评详情页：点击进行请求其数据
     */
    public static void getTeaDetail(final String tea_id,final String token) {
        //requestJsonHandler是一个回调的网络请求的处理类，网络请求的回调函数都在这里面
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                //数据返回onRequestFinish(JsonData data)，在里面转换为相应的事件类型并通过EventCenter发出
                EventCenter.getInstance().post(new TeaDetailDataEvent().setSuccessData(data));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_TEA_DETAIL());
        // The review id is sent under the key "owner", not under a name matching tea_id.
        requestData.addQueryData("owner", tea_id);
        // The token is a query parameter here, so it travels in the URL.
        requestData.addQueryData("token", token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 主页-爆品测评-测评详情页：点击量累加
     */
    public static void getTeaVisit(final String tea_id) {
        //requestJsonHandler是一个回调的网络请求的处理类，网络请求的回调函数都在这里面
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                //数据返回onRequestFinish(JsonData data)，在里面转换为相应的事件类型并通过EventCenter发出
                EventCenter.getInstance().post(new TeaVisitDataEvent().setSuccessData(data));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_TEA_VISIT());
        // The visit-count call uses the same "owner" key but sends no token.
        requestData.addQueryData("owner", tea_id);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

}
