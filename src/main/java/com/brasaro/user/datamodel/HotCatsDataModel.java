/*
 * Loads two server lists, the hot categories and the main classification, through
 * CacheAbleRequest, and posts each JSON reply on the EventCenter singleton. Each method pairs a
 * prePreHandler, which sets the URL and names a fixed cache key, a bundled asset file and a cache
 * time of 30, with a handler that posts the event. Results are delivered only from
 * onCacheAbleRequestFinish: onRequestFinish and onCacheData are empty, and a failure is only
 * logged. The two methods differ only in URL, cache key, asset file and event type.
 */
package com.brasaro.user.datamodel;

import in.srain.cube.util.CLog;
import com.brasaro.user.cube.CacheAbleRequest;
import in.srain.cube.request.CacheAbleRequestHandler;
import com.brasaro.user.cube.CacheAbleRequestPrePreHandler;
import in.srain.cube.request.FailData;
import in.srain.cube.request.RequestBase;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.HotCatDataEvent;
import com.brasaro.user.event.MainClassifyDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;

public class HotCatsDataModel {
    public static void getHotCats() {
        CacheAbleRequestPrePreHandler prePreHandler = new CacheAbleRequestPrePreHandler() {
            @Override
            public <T> void prepareRequest(RequestBase<T> requestBase) {
                // The URL is set in this prepare step; the only thing added to the request data
                // before send is the DB header.
                requestBase.getRequestData().setRequestUrl(Constants.GET_API_HOT_CAT());
            }

            @Override
            public String getSpecificCacheKey() {
                // The key is fixed, so every call shares one cache entry. It differs from
                // getMainClassify's key, so the two lists never overwrite each other.
                return "hotcats_cache";
            }

            @Override
            public String getInitFileAssertPath() {
                return "hotcats.json";
            }

            @Override
            public boolean disableCache() {
                return false;
            }

            @Override
            public int getCacheTime() {
                return 30;
            }
        };

        CacheAbleRequestHandler requestHandler = new CacheAbleRequestHandler<JsonData>() {
            @Override
            public void onCacheData(JsonData jsonData, boolean outOfDate) {

            }

            @Override
            public void onCacheAbleRequestFinish(JsonData jsonData, CacheAbleRequest.ResultType resultType, boolean outOfDate) {
                // A new event is made for each reply. This is the only place the hot-category
                // result reaches subscribers, since onRequestFinish below posts nothing.
                EventCenter.getInstance().post(new HotCatDataEvent().setSuccessData(jsonData));
            }

            @Override
            public JsonData processOriginData(JsonData jsonData) {
                return jsonData;
            }

            @Override
            public void onRequestFail(FailData failData) {
                // A failure is only logged under the tag demo-request; no event is posted, so
                // subscribers are not told of it.
                CLog.d("demo-request", "onRequestFail");
            }

            @Override
            public void onRequestFinish(JsonData jsonData) {
            }
        };

        CacheAbleRequest<JsonData> request = new CacheAbleRequest<>(prePreHandler, requestHandler);
        request.setTimeout(3000);
        RequestData requestData = request.getRequestData();
        requestData.addHeader("DB","bamaso");
        request.send();
    }
    public static void getMainClassify() {
        CacheAbleRequestPrePreHandler prePreHandler = new CacheAbleRequestPrePreHandler() {
            @Override
            public <T> void prepareRequest(RequestBase<T> requestBase) {
                requestBase.getRequestData().setRequestUrl(Constants.GET_API_GETMAINCLASSIFY());
            }

            @Override
            public String getSpecificCacheKey() {
                // This key is separate from hotcats_cache, so each list keeps its own cached copy.
                return "hotnow_cache";
            }

            @Override
            public String getInitFileAssertPath() {
                return "hotnew.json";
            }

            @Override
            public boolean disableCache() {
                return false;
            }

            @Override
            public int getCacheTime() {
                return 30;
            }
        };

        CacheAbleRequestHandler requestHandler = new CacheAbleRequestHandler<JsonData>() {
            @Override
            public void onCacheData(JsonData jsonData, boolean outOfDate) {

            }

            @Override
            public void onCacheAbleRequestFinish(JsonData jsonData, CacheAbleRequest.ResultType resultType, boolean outOfDate) {
                // Posted as MainClassifyDataEvent so subscribers can tell it apart from the
                // hot-category reply, whose handler has the same shape.
                EventCenter.getInstance().post(new MainClassifyDataEvent().setSuccessData(jsonData));
            }

            @Override
            public JsonData processOriginData(JsonData jsonData) {
                return jsonData;
            }

            @Override
            public void onRequestFail(FailData failData) {
                // As with the hot categories, a failure here is only logged and reaches no
                // subscriber.
                CLog.d("demo-request", "onRequestFail");
            }

            @Override
            public void onRequestFinish(JsonData jsonData) {
            }
        };

        CacheAbleRequest<JsonData> request = new CacheAbleRequest<>(prePreHandler, requestHandler);
        request.setTimeout(3000);
        RequestData requestData = request.getRequestData();
        requestData.addHeader("DB","bamaso");
        request.send();
    }
}
