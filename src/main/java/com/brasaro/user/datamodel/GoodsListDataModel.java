/*
 * Builds goods-list, like and unlike requests and posts each JSON reply on the EventCenter
 * singleton. The event type tells subscribers which list or action the reply answers. The three
 * getGoodsList overloads follow the same steps: pick the event for the list type, add the terminal
 * tag, the cached city name and, when present, the cached token to the caller's map, then send
 * that map as query parameters. The two-argument overload goes straight to the network, while the
 * noCache overload goes through CacheAbleRequest with a per-type cache key and a bundled asset
 * file.
 */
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
import com.brasaro.user.event.GoodsListDelPraiseDataEvent;
import com.brasaro.user.event.GoodsListPraiseDataEvent;
import com.brasaro.user.event.GoodsMapListDataEvent;
import com.brasaro.user.event.GoodsPlayTopListDataEvent;
import com.brasaro.user.event.GoodsShortListDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.CacheConstants;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

public class GoodsListDataModel {

    /**
     * Selects the event a goods-list reply is posted as; Hot, TopPlay, TopLearn and Distance also
     * add a suffix to the cache key in the overloads that build one.
     */
    public enum GoodsListRequestType {Hot, TopPlay, TopLearn, Distance, SHORT, MORE, Others, Search}
    public static void getGoodsList(final HashMap<String, Object> data, final GoodsListRequestType type) {

        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // Only SHORT and MORE are handled here, so a reply to a request of any other type
                // reaches no subscriber.
                switch (type) {
                    case SHORT:
                        EventCenter.getInstance().post(new GoodsShortListDataEvent().setSuccessData(jsonData));
                        break;
                    case MORE:
                        // For MORE, an isHeader entry in the caller's map is passed on with the
                        // reply. It must be a Boolean, or the cast throws ClassCastException; when
                        // the entry is absent, the event is built without it.
                        if(data.get("isHeader")!=null)
                        EventCenter.getInstance().post(new GoodsListDataEvent().setSuccessData(jsonData, (Boolean) data.get("isHeader")));
                        else
                        EventCenter.getInstance().post(new GoodsListDataEvent().setSuccessData(jsonData));
                        break;
                }
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);

        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GOODS_LIST());

        // These writes change the caller's map, so the values stay there if the map is reused.
        // city_name is put even when getAsString returns null for it.
        data.put("terminal", "wm");
        ACache mCache = ACache.get(BrasaroApplication.getInstance());
        data.put("city_name", mCache.getAsString("current_city"));
        // A token already in the map stays when none is cached; otherwise the cached token
        // replaces it.
        if (mCache.getAsString("token") != null) {
            data.put("token", mCache.getAsString("token"));
        }
        requestData.addQueryData(data);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    /**
     * Sends the same query as the two-argument overload, but posts the reply as the event chosen
     * by type, so every type reaches a subscriber.
     */
    public static void getGoodsList(final HashMap<String, Object> data, final GoodsListRequestType type, boolean useCacheAnyway, boolean disableCache) {
        String cacheKey = CacheConstants.GET_API_GOODS_LIST_CACHE();

        final BmSimpleJsonDataEvent listEvent;

        // Hot, TopPlay, TopLearn and Distance each get their own event class; SHORT, MORE, Others
        // and Search all fall to the default GoodsListDataEvent.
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

        // listEvent is built once per call and filled by setSuccessData when the reply arrives. It
        // is final so that the anonymous handler can capture it.
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(listEvent.setSuccessData(jsonData));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);

        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GOODS_LIST());

        data.put("terminal", "wm");
        ACache mCache = ACache.get(BrasaroApplication.getInstance());
        data.put("city_name", mCache.getAsString("current_city"));
        // Unlike the other overloads, this one also skips an empty cached token, so token is only
        // ever set to a non-empty value.
        if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {
            data.put("token", mCache.getAsString("token"));
        }

        requestData.addQueryData(data);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    /**
     * 点赞请求
     * @param token
     */
    public static void getPraise(String token,String goodid,String phoneid){
        // Sends the token, goods id and phone id as query parameters, passed on as given, and
        // posts the reply as GoodsListPraiseDataEvent.
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(new GoodsListPraiseDataEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_PRAISE());
        requestData.addQueryData("token",token);
        requestData.addQueryData("goodid",goodid);
        requestData.addQueryData("phoneid",phoneid);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    /**
     * 取消点赞请求
     * @param token
     */
    public static void getDelPraise(String token,String goodid,String phoneid){
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // Uses the same three parameters as getPraise but a different URL and event type,
                // so subscribers can tell an unlike reply from a like reply.
                EventCenter.getInstance().post(new GoodsListDelPraiseDataEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_DELPRAISE());
        requestData.addQueryData("token",token);
        requestData.addQueryData("goodid",goodid);
        requestData.addQueryData("phoneid",phoneid);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    public static void getGoodsList(final HashMap<String, Object> data, final GoodsListRequestType type, boolean noCache) {
        // The key is goods_list plus a suffix for the four types that have their own event; for
        // example, TopPlay gives goods_list_TopPlay. All other types keep plain goods_list and so
        // share one cache entry.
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
        // Copied to a final local so that the anonymous prePreHandler can capture it.
        final String finalCacheKey = cacheKey;
        CacheAbleRequestPrePreHandler prePreHandler = new CacheAbleRequestPrePreHandler() {
            @Override
            public <T> void prepareRequest(RequestBase<T> requestBase) {
                requestBase.getRequestData().setRequestUrl(Constants.GET_API_GOODS_LIST());
            }

            @Override
            public String getSpecificCacheKey() {
                return finalCacheKey;
            }

            @Override
            public String getInitFileAssertPath() {
                // Chooses the bundled starting data by key: goods_list_TopPlay gives play.json,
                // goods_list_TopLearn gives learn.json, and every other key, Hot and Distance
                // included, gives goods.json.
                return finalCacheKey.equals("goods_list_TopPlay")?"play.json":finalCacheKey.equals("goods_list_TopLearn")?"learn.json":"goods.json";
            }

            @Override
            public boolean disableCache() {
                // Passes the caller's noCache flag through as this request's cache switch.
                return noCache;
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

            // This method and onRequestFinish both post the same event object, so a subscriber can
            // receive the reply from either path. Data delivered through onCacheData is not
            // posted.
            @Override
            public void onCacheAbleRequestFinish(JsonData jsonData, CacheAbleRequest.ResultType resultType, boolean outOfDate) {
                EventCenter.getInstance().post(listEvent.setSuccessData(jsonData));
            }

            @Override
            public JsonData processOriginData(JsonData jsonData) {
                return jsonData;
            }

            // A failure posts nothing, so subscribers receive no event for it.
            @Override
            public void onRequestFail(FailData failData) {

            }

            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(listEvent.setSuccessData(jsonData));
            }
        };

        CacheAbleRequest<JsonData> request = new CacheAbleRequest<>(prePreHandler, requestHandler);
        request.setTimeout(3000);

        // As in the two-argument overload, these writes land in the caller's map. A token already in the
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
