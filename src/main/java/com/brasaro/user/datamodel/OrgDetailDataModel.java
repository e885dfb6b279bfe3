/*
 * Loads four views of one organisation: its detail, gallery, intro and map. Each view comes from
 * its own endpoint, with the id sent as the "owner" query parameter. Every reply is posted
 * unchecked as a distinct event type, so subscribers can tell which view answered. Only the detail
 * call also sends a token, read from the ACache entry that the login and register models store
 * after a "200" reply.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.OrgDetailDataEvent;
import com.brasaro.user.event.OrgGalleryDataEvent;
import com.brasaro.user.event.OrgIntroDataEvent;
import com.brasaro.user.event.OrgMapDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class OrgDetailDataModel {

	// 机构详情
	public static void getOrgDetail(String org_id) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new OrgDetailDataEvent().setSuccessData(data));
			} 
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_ORG_DETAIL());
		requestData.addQueryData("owner", org_id);
		// The token is read from the cache each time this runs, so a login or registration that
		// stores a new token affects the next detail request.
		String token = ACache.get(BrasaroApplication.getInstance()).getAsString("token"); 
		requestData.addQueryData("token", token);
		requestData.addHeader("DB", "bamaso");
		request.send();
	}

	// 机构相册
	public static void getGallery(final String owner) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new OrgGalleryDataEvent().setSuccessData(data));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_ORG_GALLARY());
		// The gallery, intro and map calls send only owner, with no token.
		requestData.addQueryData("owner", owner); 
		requestData.addHeader("DB", "bamaso");
		request.send();
	}

	// 机构介绍
	public static void getIntro(String owner) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new OrgIntroDataEvent().setSuccessData(data));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_ORG_INTRO());
		requestData.addQueryData("owner", owner);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

	// 机构地图
	public static void getMap(String owner) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {
			@Override
			public void onRequestFinish(JsonData data) {
				EventCenter.getInstance().post(new OrgMapDataEvent().setSuccessData(data));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_ORG_MAP());
		requestData.addQueryData("owner", owner);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	}  
}
