/*
 * Sends a phone number and password to the login endpoint. When the reply arrives, it caches the
 * returned token and the phone number if the reply's meta code is "200". It then posts a
 * LoginDataEvent carrying the raw reply, whatever the code. The call returns at once, so callers
 * get the result only through EventCenter.
 */
package com.brasaro.user.datamodel;

import android.util.Log;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.LoginDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class LoginDataModel {
	
	public static void getLogin(final String tel,String password){
		RequestJsonHandler requestHandler = new RequestJsonHandler() {

			@Override
			public void onRequestFinish(JsonData data) {
				Log.d("tester 登录",data.optJson("meta").toString());
				// The code is compared as the string "200". Any other value skips caching, but the
				// event below is still posted.
				if (data.optJson("meta").optString("code").equals("200")) {
					ACache mCache = ACache.get(BrasaroApplication.getInstance());
					mCache.put("token", data.optJson("data").optString("token"));
					mCache.put("tel", tel);
				}
	        	EventCenter.getInstance().post(new LoginDataEvent().setSuccessData(data));
			}
		};  
		SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler); 
		RequestData requestData = request.getRequestData();
		requestData.setRequestUrl(Constants.GET_API_IM_LOGIN());
		requestData.addPostData("tel", tel);
		requestData.addPostData("password", password);
		requestData.addHeader("DB", "bamaso");
		request.send(); 
	} 

}
