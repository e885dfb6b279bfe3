/*
 * Logs in with only a phone number, sent to the GET_API_LOGINFAST endpoint. On reply it caches
 * token and tel under the same ACache keys that LoginDataModel uses, so either login path leaves
 * the same cached state, and then posts a LoginTellDataEvent with the reply.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.LoginTellDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class LoginTellDataModel {
	
	/**
	 * tel is final because the reply handler reads it later, after the request completes, to store
	 * it in the cache.
	 */
	public static void getLogin(final String tel){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData data) {
				// As in LoginDataModel, only a reply whose meta code is "200" caches token and tel.
				if (data.optJson("meta").optString("code").equals("200")) {
					ACache mCache = ACache.get(BrasaroApplication.getInstance());
					mCache.put("token", data.optJson("data").optString("token"));
					mCache.put("tel", tel);
				}
	        	EventCenter.getInstance().post(new LoginTellDataEvent().setSuccessData(data));
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_LOGINFAST());
		requestData.addPostData("tel", tel);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

}
