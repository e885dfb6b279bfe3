/*
 * Requests the NOBUY endpoint with the single query parameter type=3 and posts the JSON reply to
 * EventCenter wrapped in a NoBuyDataEvent. The method takes no arguments, so every call sends the
 * same request.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.NoBuyDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class NoBuyDataModel {
	public static void getBuyInfo() {

		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData responseData) {
				EventCenter.getInstance().post(
						new NoBuyDataEvent().setSuccessData(responseData));
			}
		};

		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(
				requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_NOBUY());
		// Sent as query data; this request carries no POST body fields.
		requestData.addQueryData("type", "3");
	
		request.send();
	}

}
