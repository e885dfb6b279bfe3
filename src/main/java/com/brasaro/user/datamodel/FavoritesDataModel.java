/*
 * Handles favourites by listing, adding and deleting them, choosing endpoint or event from a
 * string type code of "1", "2" or anything else. Listing picks one of three URLs. Adding uses one
 * URL but posts one of three event classes. Deleting echoes the caller's type in its event so
 * subscribers can tell deletions apart. Each call builds its own handler and request and publishes
 * the JSON reply on the shared EventCenter.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.CollectDataEvent;
import com.brasaro.user.event.DelCollectDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FavoritesgoodDataEvent;
import com.brasaro.user.event.GoodDataEvent;
import com.brasaro.user.event.TeachDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class FavoritesDataModel {

	public static void getFavList(String token,String type) {
		// Copied into a final local so the anonymous handler can capture it; the event carries it
		// so subscribers know which list came back.
		final String type2 = type;
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new FavoritesgoodDataEvent().setSuccessIsfav(type2).setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.addQueryData("token", token);
		requestData.addHeader("DB", "bamaso");
		// type must be non-null because equals is called on it; "1" selects GET_API_FAVGOODS, "2"
		// selects GET_API_FAVTEA, and any other value, for example "3", selects GET_API_FAVORG.
		if(type.equals("1")){
			requestData.setRequestUrl(Constants.GET_API_FAVGOODS());
		}else if(type.equals("2")){
			requestData.setRequestUrl(Constants.GET_API_FAVTEA());
		}else{
			requestData.setRequestUrl(Constants.GET_API_FAVORG());
		}
		request.send();
	}
	
	public static void getCollect(String token, String goodid,String type) {
		// All three branches send the same request to GET_API_COLLECT with token, goodid and type
		// as query parameters; they differ only in the event posted: GoodDataEvent for "1",
		// TeachDataEvent for "2", CollectDataEvent otherwise.
		if(type.equals("1")){
			RequestJsonHandler requestHandler = new RequestJsonHandler() {

				@Override
				public void onRequestFinish(JsonData jsonData) {
					EventCenter.getInstance().post(new GoodDataEvent().setSuccessData(jsonData));
				}
			};
			SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
			RequestData requestData = request.getRequestData();
			requestData.setRequestUrl(Constants.GET_API_COLLECT());
			requestData.addQueryData("token", token);
			requestData.addQueryData("goodid", goodid);
			requestData.addQueryData("type", type);
			requestData.addHeader("DB", "bamaso");
			request.send();
		}else if(type.equals("2")){
			RequestJsonHandler requestHandler = new RequestJsonHandler() {

				@Override
				public void onRequestFinish(JsonData jsonData) {
					EventCenter.getInstance().post(new TeachDataEvent().setSuccessData(jsonData));
				}
			};
			SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
			RequestData requestData = request.getRequestData();
			requestData.setRequestUrl(Constants.GET_API_COLLECT());
			requestData.addQueryData("token", token);
			requestData.addQueryData("goodid", goodid);
			requestData.addQueryData("type", type);
			requestData.addHeader("DB", "bamaso");
			request.send();
		}else{
			RequestJsonHandler requestHandler = new RequestJsonHandler() {
	
				@Override
				public void onRequestFinish(JsonData jsonData) {
					EventCenter.getInstance().post(new CollectDataEvent().setSuccessData(jsonData));
				}
			};
			SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
			RequestData requestData = request.getRequestData();
			requestData.setRequestUrl(Constants.GET_API_COLLECT());
			requestData.addQueryData("token", token);
			requestData.addQueryData("goodid", goodid);
			requestData.addQueryData("type", type);
			requestData.addHeader("DB", "bamaso");
			request.send();
		}
	}
	
	/**
	 * type is not sent to the server; it is only attached to DelCollectDataEvent so subscribers
	 * can tell the deletions apart.
	 */
	public static void getDelCollect(String token, String id,final String type) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new DelCollectDataEvent().setSuccessDelwhat(type).setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_DELCOLLECT());
		// Deletion sends token and id in the POST body, while adding a favourite sends its fields
		// as query parameters.
		requestData.addPostData("token", token);
		requestData.addPostData("id", id);
		requestData.addHeader("DB", "bamaso");
		request.send();
		
	}
	
}
