/*
 * Fetches the product-review list from one endpoint for two uses. The enum passed in chooses which
 * event is posted, so short-list and full-list subscribers do not receive each other's replies.
 * The caller's map, with one entry added, becomes the query.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.TeasListMoreDataEvent;
import com.brasaro.user.event.TeasListShortDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

/**
 * 主页:爆品测评--model类,在此类中添加与爆品测评列表有关操作/请求接口
 *
 */
public class TeasListDataModel {
    /**
     * Only SHORT is tested; any other value, including MORE and null, posts the full-list event.
     */
    public enum TeasListDataModelType {
        SHORT, MORE;
    }
    public static void getTeasList(HashMap<String, Object> data, final TeasListDataModelType type) {
        //requestJsonHandler是一个回调的网络请求的处理类，网络请求的回调函数都在这里面，
        // 参数data是请求的字段，type决定发出哪种列表事件
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                //数据返回onRequestFinish(JsonData data)，在里面转换为相应的事件类型并通过EventCenter发出
                if (type == TeasListDataModelType.SHORT) {
                    // For example, calling getTeasList(map, SHORT) posts only a
                    // TeasListShortDataEvent.
                    EventCenter.getInstance().post(new TeasListShortDataEvent().setSuccessData(data));
                } else {
                    EventCenter.getInstance().post(new TeasListMoreDataEvent().setSuccessData(data));
                }

            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_TEAS_LIST());
        // Writes into the caller's own map, so the map keeps "terminal"="wm" after the call, and
        // any terminal value the caller set is replaced.
        data.put("terminal", "wm");
        requestData.addQueryData(data);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }
}
