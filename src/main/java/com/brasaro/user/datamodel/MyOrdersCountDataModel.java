/*
 * Requests order counts for a token from GET_API_MYORDERSCOUNT and posts the reply, unchecked, as
 * a MyOrdersCountDataEvent. The call returns before the reply arrives.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersCountDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class MyOrdersCountDataModel {

	public static void getOrdersCount(String token) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new MyOrdersCountDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MYORDERSCOUNT());
		// token is the only POST field. The DB header is added alongside it, as on every request
		// in this package.
		requestData.addPostData("token", token);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

}
