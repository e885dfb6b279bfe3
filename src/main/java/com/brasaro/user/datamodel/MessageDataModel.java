/*
 * Wraps two message endpoints: getMessage fetches messages for a token, and getMessagedel deletes
 * one by its bamaso_id. Each sends one request and posts the unchecked reply as its own event
 * type, MessageDataEvent or MessageDeleteDataEvent, so subscribers can tell a list reply from a
 * delete reply.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MessageDataEvent;
import com.brasaro.user.event.MessageDeleteDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class MessageDataModel {
	
	public static void getMessage(String token) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData data) {
	        	EventCenter.getInstance().post(new MessageDataEvent().setSuccessData(data));
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MESSAGE());
		// The list call carries the token in the query string, while the delete call below sends
		// it in the POST body.
		requestData.addQueryData("token", token);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	}
	
	public static void getMessagedel(String token,String bamaso_id) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData data) {
	        	// The delete reply is posted whatever it contains, so subscribers must read its
	        	// contents to learn whether the delete took effect.
	        	EventCenter.getInstance().post(new MessageDeleteDataEvent().setSuccessData(data));
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MESSAGEDEL());
		requestData.addPostData("token", token);
		requestData.addPostData("bamaso_id", bamaso_id);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

}
