/*
 * Sends a caller-built map as the POST body to the DaShang order endpoint and republishes the JSON
 * reply as a DaShangOrderDataEvent on the shared EventCenter.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.DaShangOrderDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

public class DaShangDataModel {
	public static void getDaShangOrder(final HashMap<String, Object> data){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new DaShangOrderDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_GETDASHANGODER());
		// The whole map is posted as it is, so the caller decides every field; no keys are added
		// or checked here.
		requestData.addPostData(data);		
		requestData.addHeader("DB", "bamaso");
		request.send();
	}
}
