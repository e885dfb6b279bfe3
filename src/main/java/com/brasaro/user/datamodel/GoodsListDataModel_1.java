package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.cube.CacheAbleRequest;
import in.srain.cube.request.CacheAbleRequestHandler;
import com.brasaro.user.cube.CacheAbleRequestPrePreHandler;
import in.srain.cube.request.FailData;
import in.srain.cube.request.RequestBase;
import com.brasaro.user.event.BmSimpleJsonDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsHotListDataEvent;
import com.brasaro.user.event.GoodsLearnTopListDataEvent;
import com.brasaro.user.event.GoodsListDataEvent;
import com.brasaro.user.event.GoodsMapListDataEvent;
import com.brasaro.user.event.GoodsPlayTopListDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;

import java.util.HashMap;

/**
 * Goods-list request sent through CacheAbleRequest. The prePreHandler gives it a per-type cache
 * key and an asset file name.
 */
public class GoodsListDataModel_1 {

    public enum GoodsListRequestType { Hot, TopPlay, TopLearn, Distance,SHORT,MORE,Others ,Search }

    public static void getGoodsList(final HashMap<String, Object> data, final GoodsListRequestType type, boolean noCache) {
        String cacheKey = "goods_list";
        final BmSimpleJsonDataEvent listEvent;
        switch (type) {
            case Hot:
                listEvent = new GoodsHotListDataEvent();
                cacheKey = cacheKey + "_Hot";
                break;
            case TopPlay:
                listEvent = new GoodsPlayTopListDataEvent();
                cacheKey = cacheKey + "_TopPlay";
                break;
            case TopLearn:
                listEvent = new GoodsLearnTopListDataEvent();
                cacheKey = cacheKey + "_TopLearn";
                break;
            case Distance:
                listEvent = new GoodsMapListDataEvent();
                cacheKey = cacheKey + "_Distance";
                break;
            default:
                listEvent = new GoodsListDataEvent();
                break;
        }
        // Copied into a final local so the anonymous handler can read the key chosen by the
        // switch.
        final String finalCacheKey = cacheKey;
        CacheAbleRequestPrePreHandler prePreHandler = new CacheAbleRequestPrePreHandler() {
            @Override
            public <T> void prepareRequest(RequestBase<T> requestBase) {
                String url ;
                url = Constants.GET_API_GOODS_LIST();
                requestBase.getRequestData().setRequestUrl(url);
            }

            @Override
            public String getSpecificCacheKey() {
                return finalCacheKey;
            }

            @Override
            public String getInitFileAssertPath() {
                // "goods_list_TopPlay" maps to play.json and "goods_list_TopLearn" maps to
                // learn.json. Every other key, including plain "goods_list", maps to goods.json.
                return finalCacheKey.equals("goods_list_TopPlay")?"play.json":finalCacheKey.equals("goods_list_TopLearn")?"learn.json":"goods.json";
            }

            @Override
            public boolean disableCache() {
                return noCache;
            }

            @Override
            public int getCacheTime() {
                return 30;
            }
        };

        CacheAbleRequestHandler requestHandler = new CacheAbleRequestHandler<JsonData>() {
            @Override
            public void onCacheData(JsonData jsonData, boolean isFromInitFile) {

            }

            @Override
            public void onCacheAbleRequestFinish(JsonData jsonData, CacheAbleRequest.ResultType resultType, boolean useSavedCache) {
                // This callback and onRequestFinish both fill and post the same listEvent
                // instance.
                EventCenter.getInstance().post(listEvent.setSuccessData(jsonData));
            }

            @Override
            public JsonData processOriginData(JsonData jsonData) {
                return jsonData;
            }

            // On failure no event is posted.
            @Override
            public void onRequestFail(FailData requestResultType) {

            }

            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(listEvent.setSuccessData(jsonData));
            }
        };

        CacheAbleRequest<JsonData> request = new CacheAbleRequest<>(prePreHandler, requestHandler);
        request.setTimeout(3000);

        // As in GoodsListDataModel, these writes land in the caller's map. A token already in the
        // map is kept when none is cached.
        data.put("terminal", "wm");
        ACache mCache = ACache.get(BrasaroApplication.getInstance());
        data.put("city_name", mCache.getAsString("current_city"));
        if (mCache.getAsString("token") != null) {
            data.put("token", mCache.getAsString("token"));
        }

        RequestData requestData = request.getRequestData();

        requestData.addQueryData(data);
        requestData.addHeader("DB","bamaso");
        request.send();
    }
}
