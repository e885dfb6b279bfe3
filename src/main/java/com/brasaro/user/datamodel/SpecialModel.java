/*
 * Loads data for the special-event tab in two ways. getMainSpecial uses a CacheAbleRequest: a
 * pre-handler supplies the URL, cache key, initial asset file and cache time, and the result is
 * posted as a MainSpecialDataEvent from onCacheAbleRequestFinish. getSpecialGoodsList is a plain
 * SimpleRequest that sends the caller's map as the query and posts a SpecialGoodsListDataEvent.
 */
package com.brasaro.user.datamodel;

import in.srain.cube.util.CLog;
import com.brasaro.user.cube.CacheAbleRequest;
import in.srain.cube.request.CacheAbleRequestHandler;
import com.brasaro.user.cube.CacheAbleRequestPrePreHandler;
import in.srain.cube.request.FailData;
import in.srain.cube.request.RequestBase;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MainSpecialDataEvent;
import com.brasaro.user.event.SpecialGoodsListDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

/**
 * 底部导航栏-专场--model类,在此类中添加与专场有关操作/请求接口
 *
 */
public class SpecialModel {
    /**
     * 底部导航栏-专场,专场首页数据
     */
    public static void getMainSpecial() {
        CacheAbleRequestPrePreHandler prePreHandler = new CacheAbleRequestPrePreHandler() {

            @Override
            public <T> void prepareRequest(RequestBase<T> baseRequest) {
                // The URL is set inside prepareRequest, so it is applied when the cacheable
                // request prepares itself rather than at construction.
                String requestUrl = Constants.GET_API_GETMAINSPECIAL();
                baseRequest.getRequestData().setRequestUrl(requestUrl);
            }

            @Override
            public String getSpecificCacheKey() {
                // Cached replies are stored under this exact string, so any code reading the same
                // cache must use the same spelling.
                return "speical_cache";
            }

            @Override
            public String getInitFileAssertPath() {
                // This asset file names the initial data the cacheable request can use before a
                // reply has been cached.
                return "speical.json";
            }

            @Override
            public boolean disableCache() {
                // Returning false keeps caching enabled for this request.
                return false;
            }

            @Override
            public int getCacheTime() {
                // This is the cache lifetime the request measures entries against; changing it
                // changes when cached data counts as out of date.
                return 30;
            }
        };
        CacheAbleRequestHandler handler = new CacheAbleRequestHandler<JsonData>() {

            @Override
            public void onCacheData(JsonData jsonData, boolean outOfDate) {

            }

            @Override
            public void onCacheAbleRequestFinish(JsonData data,
                    CacheAbleRequest.ResultType resultType, boolean outOfDate) {
                // The event carries only the data, so subscribers cannot tell whether it came from
                // the network or the cache, or whether it was out of date.
                EventCenter.getInstance().post(new MainSpecialDataEvent().setSuccessData(data));
            }

            @Override
            public JsonData processOriginData(JsonData jsonData) {
                // Returns the reply unchanged, so what is cached and posted is the raw JSON.
                return jsonData;
            }

            @Override
            public void onRequestFail(FailData failData) {
                // A failure is only logged; no event is posted, so subscribers receive nothing for
                // a failed request.
                CLog.d("demo-request", "onRequestFail");
            }

            @Override
            public void onRequestFinish(JsonData jsonData) {

            }
        };
        CacheAbleRequest<JsonData> request = new CacheAbleRequest<JsonData>(prePreHandler,
                handler);
        // The timeout and the header are set after construction but before send(), so both apply
        // to this request.
        request.setTimeout(3000);
        request.getRequestData().addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 专场页面的开团的商品列表，开团分类切换
     */
    public static void getSpecialGoodsList(HashMap<String, Object> data) {
        // Inside the callback, the name data refers to the JSON reply and shadows the query map
        // parameter.
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new SpecialGoodsListDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETSPECIALGOODS());
        // The caller's map supplies every query parameter, so paging and category switching depend
        // entirely on its entries.
        requestData.addQueryData(data);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

}
