/*
 * Cancels an order through one of two endpoints, GET_API_MYORDERSCANCEL or
 * GET_API_MYORDERSCANCELNOPAY, with the caller's map sent as the whole POST body. The two methods
 * differ only in URL and in the event they post, MyOrdersCancelDataEvent or
 * MyOrdersCancelNopayDataEvent, so a subscriber knows which kind of cancel answered.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersCancelDataEvent;
import com.brasaro.user.event.MyOrdersCancelNopayDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

public class MyOrdersCancelDataModel {

	public static void saveOrdersCancel(HashMap<String, Object> data) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new MyOrdersCancelDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MYORDERSCANCEL());
		// Every entry of the caller's map becomes a POST field. This method adds none of its own,
		// so the caller must supply all fields the endpoint needs.
		requestData.addPostData(data);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	}
	
	public static void saveOrdersCancelNopay(HashMap<String, Object> data) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new MyOrdersCancelNopayDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MYORDERSCANCELNOPAY());
		// Same body handling as above: the caller's map is sent whole, with only the DB header
		// added.
		requestData.addPostData(data);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	}

}
