/*
 * Posts the token to the GET_API_MEINFO endpoint and relays the JSON reply, unchecked, as a
 * MeDataEvent through EventCenter. Nothing is cached or returned to the caller.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MeDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class MeDataModel {
	
	public static void getMe(String token){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData data) {
	        	EventCenter.getInstance().post(new MeDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MEINFO());
		// The token goes in the POST body here, not in the query string.
		requestData.addPostData("token", token);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

}
