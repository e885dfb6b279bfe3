/*
 * Fetches one order's detail by posting token and order_id to GET_API_MYORDERSDETAIL, then posts
 * the unchecked reply as a MyOrdersDetailDataEvent.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersDetailDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class MyOrdersDetailDataModel {
 
	public static void getOrdersDetail(String token, String order_id) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				// The reply is posted as is. Nothing here tells success from an error reply, so
				// subscribers must check its status themselves.
				EventCenter.getInstance().post(new MyOrdersDetailDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MYORDERSDETAIL());
		requestData.addPostData("token", token);
		requestData.addPostData("order_id", order_id);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

}
