/*
 * Requests the card bag for a token and republishes the JSON reply as a CardbagDataEvent on the
 * shared EventCenter.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.CardbagDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class CardbagDataModel {
	public static void getCardbag(String token ) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				// The reply is passed on untouched; subscribers read its fields themselves.
				EventCenter.getInstance().post(new CardbagDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_CARDBAG());
		requestData.addPostData("token", token);
		// role is always sent as 0, the same fixed value the comment-edit request in
		// CommentsDataModel adds.
		requestData.addPostData("role", 0);
		requestData.addHeader("DB", "bamaso");
		request.send();
		
	}
}
