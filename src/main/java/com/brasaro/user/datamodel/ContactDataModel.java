/*
 * Wraps the contact endpoints for listing, editing through two URLs, deleting, adding and setting
 * a default, each as a one-shot POST request that republishes the JSON reply as its own event
 * class on the shared EventCenter. Each method builds a fresh handler and request, so calls are
 * independent and share no state. Callers learn the outcome only by subscribing to the matching
 * event class.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.ContactAddDataEvent;
import com.brasaro.user.event.ContactDataEvent;
import com.brasaro.user.event.ContactDefaultDataEvent;
import com.brasaro.user.event.ContactDelDataEvent;
import com.brasaro.user.event.ContactEditDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

public class ContactDataModel {
	
	public static void getContact(String token){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				// Fetch replies are posted as ContactDataEvent; each write method below posts a
				// distinct event class.
				EventCenter.getInstance().post(new ContactDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_CONTACT());
		requestData.addPostData("token", token);
		// Every request in this class carries the same fixed DB header as the other data models.
		requestData.addHeader("DB", "bamaso");
		request.send();
	}
	/**
	 * Edits through GET_API_CONTACTEDIT and also sends the default flag; getContactedit below uses
	 * GET_API_CONTACTEDITNEW without it, yet both post ContactEditDataEvent, so subscribers cannot
	 * tell which path answered.
	 */
	public static void getContacteditold(HashMap<String, Object> data){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new ContactEditDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_CONTACTEDIT());
		// Only the listed keys are copied out of the map; other entries are not sent, and a
		// missing key yields null from HashMap.get.
		requestData.addPostData("token", data.get("token"));
		requestData.addPostData("id", data.get("id"));
		requestData.addPostData("name", data.get("name"));
		requestData.addPostData("tel", data.get("tel"));
		requestData.addPostData("default", data.get("default"));
		requestData.addHeader("DB", "bamaso");
		request.send();
	}
	/**
	 * Expects token, id, name and tel in the map; any default entry in it is ignored here.
	 */
	public static void getContactedit(HashMap<String, Object> data){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new ContactEditDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_CONTACTEDITNEW());
		requestData.addPostData("token", data.get("token"));
		requestData.addPostData("id", data.get("id"));
		requestData.addPostData("name", data.get("name"));
		requestData.addPostData("tel", data.get("tel"));
		requestData.addHeader("DB", "bamaso");
		request.send();
	}
	/**
	 * Delete and set-default take the same token and id pair but target different URLs and post
	 * different events.
	 */
	public static void getContactdel(String token,String id){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new ContactDelDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_CONTACTDEL());
		requestData.addPostData("token", token);
		requestData.addPostData("id", id);
		requestData.addHeader("DB", "bamaso");
		request.send();
	}
	/**
	 * Unlike the edit methods, add sends no id; it copies token, name, tel and default from the
	 * map.
	 */
	public static void getContactadd(HashMap<String, Object> data){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new ContactAddDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_CONTACTADD());
		requestData.addPostData("token", data.get("token"));
		requestData.addPostData("name", data.get("name"));
		requestData.addPostData("tel", data.get("tel"));
		requestData.addPostData("default", data.get("default"));
		requestData.addHeader("DB", "bamaso");
		request.send();
	}
	/**
	 * Sends only token and id to GET_API_CONTACTDEFAULT; no default value is part of this request,
	 * unlike add and the old edit.
	 */
	public static void getContactdefault(String token,String id){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new ContactDefaultDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_CONTACTDEFAULT());
		requestData.addPostData("token", token);
		requestData.addPostData("id", id);
		requestData.addHeader("DB", "bamaso");
		request.send();
	}
}
