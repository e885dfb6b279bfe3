/*
 * Loads the city list through a cacheable request whose cache can be switched off per call, and
 * reports results through two different events on the shared EventCenter. The cacheable-finish
 * callback posts CitiesDataEvent and the plain finish callback posts CityChangeEvent, so
 * subscribers to each see a different completion path.
 */
package com.brasaro.user.datamodel;

import in.srain.cube.util.CLog;
import com.brasaro.user.cube.CacheAbleRequest;
import in.srain.cube.request.CacheAbleRequestHandler;
import com.brasaro.user.cube.CacheAbleRequestPrePreHandler;
import in.srain.cube.request.FailData;
import in.srain.cube.request.RequestBase;
import com.brasaro.user.event.CitiesDataEvent;
import com.brasaro.user.event.CityChangeEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;

public class CitiesDataModel {

	/**
	 * useCacheAnyway goes straight to the request; disableCache is final so the anonymous
	 * pre-handler can capture it and return it from disableCache().
	 */
	public static void getAllCities(boolean useCacheAnyway, final boolean disableCache) {
		CacheAbleRequestPrePreHandler prepreRequestHandler = new CacheAbleRequestPrePreHandler() {

			@Override
			public <T> void prepareRequest(RequestBase<T> request) {
				String url = Constants.GET_API_CITYLIST();
				request.getRequestData().setRequestUrl(url);
			}

			@Override
			public String getSpecificCacheKey() {
				return "city_cache"; 
			}

			@Override
			public String getInitFileAssertPath() {
				return "citys.json";
			}
			
			@Override
			public boolean disableCache() {
				return disableCache;
			}
			
			@Override
			public int getCacheTime() {
				return 30;
			}

		};

		CacheAbleRequestHandler<JsonData> requestHandler = new CacheAbleRequestHandler<JsonData>() {
			
			@Override
			public void onRequestFinish(JsonData jsonData) {

				// This callback posts CityChangeEvent, not CitiesDataEvent; which of the two
				// finish callbacks fires is decided by CacheAbleRequest.
				EventCenter.getInstance().post(new CityChangeEvent().setSuccessData(jsonData));
			}

			@Override
			public void onCacheData(JsonData jsonData, boolean outOfDate) {
			}

			@Override
			public void onCacheAbleRequestFinish(JsonData jsonData,
					CacheAbleRequest.ResultType resulttype, boolean dateOut) {
				EventCenter.getInstance().post(new CitiesDataEvent().setSuccessData(jsonData));
			}

			@Override
			public JsonData processOriginData(JsonData jsonData) {
				return jsonData;
			}

			@Override
			public void onRequestFail(FailData failData) {
				// Failure is only logged under the demo-request tag; no event is posted, so
				// subscribers waiting for either event hear nothing.
				CLog.d("demo-request", "onRequestFail");
			}

		};

		CacheAbleRequest<JsonData> request = new CacheAbleRequest<JsonData>(prepreRequestHandler, requestHandler);
		request.setTimeout(3000); 
		request.setUseCacheAnyway(useCacheAnyway);
	
		request.getRequestData().addHeader("DB", "bamaso");
		request.send();		
		
	}
}
