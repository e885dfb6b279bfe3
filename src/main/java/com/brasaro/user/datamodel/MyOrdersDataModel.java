/*
 * Requests one page of orders, adding fixed fields to the caller's map before posting it. The
 * reply event is tagged with the caller's type, so subscribers can match each reply to the list
 * that asked for it.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyOrdersAllDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

public class MyOrdersDataModel {
	
	public static void getOrdersList(HashMap<String, Object> data,String type) {
		// type is copied into a final local so the handler can still read it when the reply
		// arrives.
		final String  comType = type;
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
	        	EventCenter.getInstance().post(new MyOrdersAllDataEvent().setSuccessIsstatus(comType).setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MYORDERS());
		// These puts change the caller's own map and overwrite any "type" or "perpage" entry. The
		// type argument therefore travels only in the event, never in the request.
		data.put("type", "user");
		data.put("perpage", 10);
		requestData.addPostData(data);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

}
