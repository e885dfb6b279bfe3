/*
 * Builds three requests against the comments endpoints and republishes each JSON reply on the
 * shared EventCenter. getCommentsList tags its event with the comm_type it was asked for,
 * getCommentsEdit picks both the event class and the transport (body or query string) from
 * comments_type, and getComments fetches through a separate go-comments URL.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.CommentsDataEvent;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoCommentsAddDataEvent;
import com.brasaro.user.event.GoCommentsDataEvent;
import com.brasaro.user.event.GoCommentsEditDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

public class CommentsDataModel {
	public static void getCommentsList(final String comm_type ,String comments_type ,String good_id) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				// comm_type is final so the handler can attach it, letting subscribers match a
				// reply to the list they asked for.
				EventCenter.getInstance().post(new CommentsDataEvent().setSuccessCommType(comm_type).setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_GOODSCOMMENTS());	
		requestData.addQueryData("comm_type", comm_type);
		requestData.addQueryData("comments_type", comments_type);
		requestData.addQueryData("good_id", good_id);
		requestData.addHeader("DB", "bamaso");
		request.send();
		
	}
	public static void getCommentsEdit(final String comments_type ,HashMap<String, Object> data) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				// Switching on a String throws NullPointerException for null, so comments_type
				// must be non-null; reviewComment and addComment both map to
				// GoCommentsAddDataEvent, anything else to GoCommentsEditDataEvent.
				switch (comments_type) {
				case "reviewComment":
					EventCenter.getInstance().post(new GoCommentsAddDataEvent().setSuccessData(jsonData));
					break;
				case "addComment":
					EventCenter.getInstance().post(new GoCommentsAddDataEvent().setSuccessData(jsonData));
					break;
				default:
					EventCenter.getInstance().post(new GoCommentsEditDataEvent().setSuccessData(jsonData));
					break;
				}
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_GOODSCOMMENTS());	
		// The caller's map is modified in place: role and comments_type are added and replace any
		// entries already stored under those keys.
		data.put("role", 0); //0:抢购用户,1:商家
		data.put("comments_type", comments_type);
        // addComment and editComment send the whole map as the POST body; any other type, for
        // example reviewComment, sends it as query parameters.
        if(comments_type.equals("addComment") || comments_type.equals("editComment")){
        	requestData.addPostData(data);
        }else{
        	requestData.addQueryData(data);
        }

		requestData.addHeader("DB", "bamaso");
		request.send();
		
	}
	public static void getComments(String token, String good_id) {
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData jsonData) {
				EventCenter.getInstance().post(new GoCommentsDataEvent().setSuccessData(jsonData));
			}
		};
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
		RequestData requestData = request.getRequestData();
		// Unlike the other two methods this uses GET_API_GOODSGOCOMMENTS and sends token and
		// good_id in the POST body.
		requestData.setRequestUrl(Constants.GET_API_GOODSGOCOMMENTS());
		requestData.addPostData("token", token);
		requestData.addPostData("good_id", good_id);
		requestData.addHeader("DB", "bamaso");
		request.send();
	}
}
