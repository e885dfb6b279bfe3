/*
 * Posts a goods id and token to the flow-info endpoint and republishes the JSON reply as a
 * BuyFlowDataEvent on the shared EventCenter.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.BuyFlowDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class BuyFlowDataModel {
	public static void getFlowInfo(String good_id, String token) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				// No failure callback is overridden here; on success the reply is forwarded
				// unparsed for subscribers to read.
				EventCenter.getInstance().post(new BuyFlowDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_FLOWINFO());
		// Both fields travel in the POST body under the keys goodid and token, not as URL query
		// parameters.
		requestData.addPostData("goodid", good_id);
		requestData.addPostData("token", token);
		requestData.addHeader("DB", "bamaso");
		request.send();
		
	}
}
