/*
 * Fetches the full category list through a cacheable request and broadcasts it on the shared
 * EventCenter as an AllCatsDataEvent. A pre-handler supplies the URL, cache key, bundled fallback
 * asset and cache lifetime. The result handler turns the finished cacheable result into the event,
 * while the plain finish and cache callbacks do nothing.
 */
package com.brasaro.user.datamodel;

import in.srain.cube.util.CLog;
import com.brasaro.user.cube.CacheAbleRequest;
import in.srain.cube.request.CacheAbleRequestHandler;
import com.brasaro.user.cube.CacheAbleRequestPrePreHandler;
import in.srain.cube.request.FailData;
import in.srain.cube.request.RequestBase;
import com.brasaro.user.event.AllCatsDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;

public class AllCatsDataModel {

	public static void getAllCats(int type) {
		// Every cache setting here is a constant, so the specific cache key is the same whatever
		// type is passed in.
		CacheAbleRequestPrePreHandler prepreRequestHandler = new CacheAbleRequestPrePreHandler() {

			@Override
			public <T> void prepareRequest(RequestBase<T> request) {
				String url = Constants.GET_API_All_CAT();
				request.getRequestData().setRequestUrl(url);
			}

			@Override
			public String getSpecificCacheKey() {
				return "allcats_cache";
			}

			@Override
			public String getInitFileAssertPath() {
				return "allcats.json";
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

		CacheAbleRequestHandler<JsonData> requestHandler = new CacheAbleRequestHandler<JsonData>() {
			
			@Override
			public void onRequestFinish(JsonData jsonData) {
				
			}

			@Override
			public void onCacheData(JsonData data, boolean dateOld) {
				
			}

			@Override
			public void onCacheAbleRequestFinish(JsonData jsonData,
					CacheAbleRequest.ResultType resulttype, boolean dateOut) {
				// This is the only callback that posts an event; the result type and staleness
				// flag are not passed on, so subscribers cannot tell them apart.
				EventCenter.getInstance().post(new AllCatsDataEvent().setSuccessData(jsonData));
			}

			@Override
			public JsonData processOriginData(JsonData jsonData) {
				return jsonData;
			}

			@Override
			public void onRequestFail(FailData failData) {
				CLog.d("demo-request", "onRequestFail");
			}

		};

		CacheAbleRequest<JsonData> request = new CacheAbleRequest<JsonData>(prepreRequestHandler, requestHandler);
		request.setTimeout(3000); 
	
		// Normalises type to 0 or 1: 1 stays 1, and any other value, for example 2 or -1, becomes
		// 0.
		int type2 = type == 1? 1:0;
		request.getRequestData().addQueryData("type",type2);
		request.getRequestData().addHeader("DB", "bamaso");
		request.send();
	}
}
