/*
 * Reads and updates the user's profile: a detail fetch, a nickname change, and adding or editing a
 * baby entry. Each method builds one POST request with the token and its own fields, sets the DB
 * header, sends it, and posts the unchecked reply through EventCenter. Adding and editing a baby
 * both post MyinfoBabyDataEvent, so a subscriber cannot tell from the event type alone which of
 * the two answered.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MyinfoBabyDataEvent;
import com.brasaro.user.event.MyinfoDataEvent;
import com.brasaro.user.event.MyinfoNameDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class MyinfoDataModel {

	public static void getMyinfoDetail(String token) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new MyinfoDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MYINFO());
		requestData.addPostData("token", token);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 
	
	/**
	 * Only token and nickname are posted. The reply comes back as its own MyinfoNameDataEvent,
	 * separate from the detail fetch's event.
	 */
	public static void getMyinfoName(String token, String nickname) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new MyinfoNameDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MYINFONAME());
		requestData.addPostData("token", token);
		requestData.addPostData("nickname", nickname);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 
	
	/**
	 * sex is an int while year and tags are strings. All of them are posted as given, with no
	 * range or format check here.
	 */
	public static void getAddMyinfoBaby(String token,int sex,String year,String tags) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new MyinfoBabyDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_MYINFOBABY());
		requestData.addPostData("token", token);
		requestData.addPostData("sex", sex);
		requestData.addPostData("year", year);
		requestData.addPostData("tags", tags);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 
	
	/**
	 * Takes the same fields as getAddMyinfoBaby plus an id field, and sends them to
	 * GET_API_EDITMYINFOBABY instead of the add endpoint.
	 */
	public static void getEditMyinfoBaby(String token,int sex,String year,String tags,String id) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new MyinfoBabyDataEvent().setSuccessData(data)); 
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_EDITMYINFOBABY());
		requestData.addPostData("token", token);
		requestData.addPostData("sex", sex);
		requestData.addPostData("year", year);
		requestData.addPostData("tags", tags);
		requestData.addPostData("id", id);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 
	

}
