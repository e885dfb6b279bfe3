/*
 * Sends feedback text and a tel value to the feedback endpoint and republishes the JSON reply as a
 * FeedbackDataEvent on the shared EventCenter.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FeedbackDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class FeedbackDataModel {
	public static void getFeedback(String content, String tel) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new FeedbackDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_FEEDBACK());
		// The parameter named content goes out under the key contents, and both values travel as
		// query parameters rather than in a POST body.
		requestData.addQueryData("contents", content);
		requestData.addQueryData("tel", tel);
		requestData.addHeader("DB", "bamaso");
		request.send();
		
		
	}
}
