/*
 * Covers the password settings with two form-posting requests. getOldpass sends the current
 * password for checking, and getChangepass sends the current and new passwords together. Each
 * sends the token and posts its reply as its own event on EventCenter. Neither method keeps or
 * changes any local state.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SecuritySetChangepassDataEvent;
import com.brasaro.user.event.SecuritySetPasswordDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 个人主页-设置-密码管理
 *
 */
public class SecuritySetPasswordDataModel {
    /**
     * 个人主页-设置-密码管理-验证原密码
     */
    public static void getOldpass(String oldpass, String token) {
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new SecuritySetPasswordDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_CHECKPASS());
        // The current password goes under the key "password", the same key getChangepass uses for
        // it.
        requestData.addPostData("password", oldpass);
        requestData.addPostData("token", token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 个人主页-设置-密码管理-修改密码
     */
    public static void getChangepass(String oldpass, String token,String newpass) {
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new SecuritySetChangepassDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_CHANGEPASS());
        requestData.addPostData("password", oldpass);
        // Only the new password uses the key "newpass", and the server receives both passwords in
        // one request.
        requestData.addPostData("newpass", newpass);
        requestData.addPostData("token", token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

}
