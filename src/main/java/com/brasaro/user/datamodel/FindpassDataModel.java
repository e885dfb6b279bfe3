/*
 * Sends the two server calls of a password-reset flow and hands each JSON reply to subscribers
 * through the EventCenter singleton instead of returning it. getTelCheck sends the phone number as
 * a query parameter, and getUpdatepass sends the phone number and the new password as POST fields.
 * Each reply has its own event type, so a screen that listens for FindpassTelDataEvent sees only
 * check results, and one that listens for FindpassDataEvent sees only update results.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.FindpassDataEvent;
import com.brasaro.user.event.FindpassTelDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

public class FindpassDataModel {


    /**
     * 检测手机号码
     * @param tel
     */
    public static void getTelCheck(String tel){
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(new FindpassTelDataEvent().setSuccessData(jsonData));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_FINDPASSCHECK());
        // As query data, tel is sent in the request URL; the update call below uses POST fields
        // instead.
        requestData.addQueryData("tel",tel);
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    /**
     * 修改密码
     * @param tel
     * @param password
     */
    public static void getUpdatepass(String tel,String password){
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                EventCenter.getInstance().post(new FindpassDataEvent().setSuccessData(jsonData));
            }
        };

        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_UPDATEPASS());
        // As POST fields, these values go in the request body and not in the URL query string.
        requestData.addPostData("tel", tel);
        requestData.addPostData("password", password);
        requestData.addHeader("DB","bamaso");
        request.send();
    }
}
