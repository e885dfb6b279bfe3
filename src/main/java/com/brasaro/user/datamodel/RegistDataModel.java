/*
 * Handles registration in two steps. getTelCheck asks GET_API_CHECKTEL about a phone number and
 * posts the reply as RegistTelDataEvent. getRegist then submits tel and password and posts
 * RegistDataEvent. A successful registration leaves the same cached token and tel that login does,
 * so later calls such as the organisation detail request can read the token.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.RegistDataEvent;
import com.brasaro.user.event.RegistTelDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class RegistDataModel {
	
	public static void getTelCheck(String tel){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData data) {
	        	EventCenter.getInstance().post(new RegistTelDataEvent().setSuccessData(data));
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_CHECKTEL());
		// tel goes in the query string for the check.
		requestData.addQueryData("tel", tel);
		requestData.addHeader("DB", "bamaso"); 
		request.send(); 
	}
	
	/**
	 * tel is final because the reply handler caches it after the request completes.
	 */
	public static void getRegist(final String tel,String password){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData data) {
				// Token and tel are cached, before the event is posted, only when the meta code is
				// "200".
				if (data.optJson("meta").optString("code").equals("200")) {
					ACache mCache = ACache.get(BrasaroApplication.getInstance());
					mCache.put("token", data.optJson("data").optString("token"));
					mCache.put("tel", tel);
				}
	        	EventCenter.getInstance().post(new RegistDataEvent().setSuccessData(data));
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_REGIST());
		// Here too tel is sent in the query string, while password goes in the POST body.
		requestData.addQueryData("tel", tel);
		requestData.addPostData("password", password);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

}
