/*
 * Fetches the main keyword list through a CacheAbleRequest, which pairs a pre-handler that sets
 * the URL and cache settings with a handler that receives the results. Data is cached under the
 * key "keyword_cache", with "keyword.json" as the init file path and a cache time of 30. Only
 * onCacheAbleRequestFinish posts a MainKeywordsDataEvent. A failure is only logged, so subscribers
 * get no event in that case.
 */
package com.brasaro.user.datamodel;

import in.srain.cube.util.CLog;
import com.brasaro.user.cube.CacheAbleRequest;
import in.srain.cube.request.CacheAbleRequestHandler;
import com.brasaro.user.cube.CacheAbleRequestPrePreHandler;
import in.srain.cube.request.FailData;
import in.srain.cube.request.RequestBase;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MainKeywordsDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;

public class MainKeywordsModel {
	 
	public static void getMainKeywords() {		
		CacheAbleRequestPrePreHandler prePreHandler = new CacheAbleRequestPrePreHandler() {

			@Override
			public <T> void prepareRequest(RequestBase<T> request) {
				String url = Constants.GET_API_GETMAINKEYWORDS();
				request.getRequestData().setRequestUrl(url);
			} 

			@Override
			public String getSpecificCacheKey() {
				return "keyword_cache";
			}

			@Override
			public String getInitFileAssertPath() {
				return "keyword.json";
			}

			@Override
			public int getCacheTime() {
				return 30;
			}

			@Override
			public boolean disableCache() {
				return false;
			}
		};
		
		// onRequestFinish and onCacheData are left empty, so results reach subscribers only
		// through onCacheAbleRequestFinish, which ignores both the result type and the outOfDate
		// flag.
		CacheAbleRequestHandler<JsonData> requestHandler = new CacheAbleRequestHandler<JsonData>() {

			@Override
			public void onRequestFinish(JsonData responseData) {

			}

			@Override
			public void onCacheData(JsonData cacheData, boolean outOfDate) {

			}

			@Override
			public void onCacheAbleRequestFinish(JsonData jsonData,
					CacheAbleRequest.ResultType resultType,boolean outOfDate) {
	            EventCenter.getInstance().post(new MainKeywordsDataEvent().setSuccessData(jsonData));
			}

			@Override
			public void onRequestFail(FailData failData) {
                CLog.d("demo-request", "onRequestFail");
			}

			@Override
			public JsonData processOriginData(JsonData responseData) {
				return responseData;
			}

		};

		CacheAbleRequest<JsonData> cacheRequest = new CacheAbleRequest<JsonData>(prePreHandler, requestHandler);
		// The timeout and the DB header are set after the request is built and before send, so
		// both apply to this request.
		cacheRequest.setTimeout(3000);
		cacheRequest.getRequestData().addHeader("DB", "bamaso");
		cacheRequest.send();
	}
}
