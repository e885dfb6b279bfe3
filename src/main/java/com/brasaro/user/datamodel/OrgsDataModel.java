/*
 * Loads the goods list through a cacheable request whose event type, cache key suffix and cache
 * time are chosen from the GoodsListRequestType. The caller's query map gains terminal=wm and is
 * sent as query parameters. Whatever object reaches onCacheAbleRequestFinish is posted to
 * EventCenter inside the chosen event, so callers listen for the event class that matches the type
 * they passed.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.BmSimpleJsonDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsHotListDataEvent;
import com.brasaro.user.event.GoodsLearnTopListDataEvent;
import com.brasaro.user.event.GoodsListDataEvent;
import com.brasaro.user.event.GoodsMapListDataEvent;
import com.brasaro.user.event.GoodsPlayTopListDataEvent;
import com.brasaro.user.request.BaCacheRequest;
import com.brasaro.user.util.CacheConstants;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.CacheAbleRequest;
import in.srain.cube.request.CacheAbleRequestDefaultHandler;
import in.srain.cube.request.CacheAbleRequestHandler;
import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.util.CLog;

import java.util.HashMap;

public class OrgsDataModel {

	public static void getGoodsList(HashMap<String, Object> unBeatyData,
			GoodsListRequestType type, boolean useCacheAnyway,
			boolean disableCache) {

		// Hot, TopPlay and TopLearn keep 86400; Distance and default lower it to 1000.
		int cacheTime = 86400;
		String cacheKey = CacheConstants.GET_API_GOODS_LIST_CACHE();
		// Final so the anonymous handler can post it later; each call creates its own event
		// instance.
		final BmSimpleJsonDataEvent event;
		// A null type throws NullPointerException here.
		switch (type) {
		case Hot:
			event = new GoodsHotListDataEvent();
			cacheKey = cacheKey + "_Hot";
			break;
		case TopPlay:
			event = new GoodsPlayTopListDataEvent();
			cacheKey = cacheKey + "_TopPlay";
			break;
		case TopLearn:
			event = new GoodsLearnTopListDataEvent();
			cacheKey = cacheKey + "_TopLearn";
			break;
		case Distance:
			event = new GoodsMapListDataEvent();
			cacheTime = 1000;
			cacheKey = cacheKey + "_Distance";
			break;
		// Every current enum constant has its own case, so default runs only if a constant is
		// added; it keeps the base cache key with no suffix.
		default:
			event = new GoodsListDataEvent();
			cacheTime = 1000;
			break;
		}
		BaCacheRequest<JsonData> request = new BaCacheRequest<JsonData>();
		CacheAbleRequestHandler<JsonData> handler = new CacheAbleRequestDefaultHandler<JsonData>() {

			@Override
			public JsonData processOriginData(JsonData originData) {
				CLog.d("demo-request", "processOriginData");
				return originData;
			}

			@Override
			public void onCacheData(JsonData responseObj, boolean outOfDate) {
				// Calls super first so the default cache handling still runs before logging.
				super.onCacheData(responseObj, outOfDate);
				CLog.d("demo-request", "onCacheAbleRequestFinish: %s",
						responseObj);
			}

			@Override
			public void onCacheAbleRequestFinish(JsonData object,
					CacheAbleRequest.ResultType resultType, boolean isExpired) {
				// Posted whatever the resultType and isExpired flag are.
				EventCenter.getInstance().post(event.setSuccessData(object));
				CLog.d("demo-request", "onCacheAbleRequestFinish: %s", object);
			}

			@Override
			public void onRequestFail(FailData failData) {

			}
		};

		request.setCacheAbleRequestHandler(handler);
		request.setUseCacheAnyway(useCacheAnyway);
		request.setTimeout(1000);
		// Each type's key differs, e.g. base key plus "_Distance", so the types never share a
		// cached result.
		request.setCacheTime(cacheTime).setCacheKey(cacheKey);
		request.setDisableCache(disableCache);

		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_GOODS_LIST());

		// This writes into the caller's map, so afterwards the caller sees terminal=wm, replacing
		// any "terminal" value it supplied.
		unBeatyData.put("terminal", "wm");
		requestData.addQueryData(unBeatyData);
		request.send();
	}

	public static enum GoodsListRequestType {
		Hot, TopPlay, TopLearn, Distance
	}

}
