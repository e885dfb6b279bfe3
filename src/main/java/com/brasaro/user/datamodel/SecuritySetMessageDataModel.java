/*
 * Supports the two steps of changing the account phone number: getChecktel posts the current
 * number for checking, and getChangetel posts the new one. Both send tel values and the token as
 * form fields and report through separate events. Only getChangetel touches local state, by
 * rewriting the cached "tel" entry on success. Nothing here makes getChangetel wait for
 * getChecktel, so keeping the two steps in order is up to the caller.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SecuritySetChangetelDataEvent;
import com.brasaro.user.event.SecuritySetChecktelDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 个人主页-设置-修改手机号
 *
 */
public class SecuritySetMessageDataModel {
    /**
     * 个人主页-设置-修改手机号-原手机号填写验证
     */
    public static void getChecktel(String tel, String token) {
        // The reply is posted unchanged; this step writes nothing to the cache.
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new SecuritySetChecktelDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_CHECKTEL());
        requestData.addPostData("tel", tel);
        requestData.addPostData("token", token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 个人主页-设置-修改手机号-输入新手机号，并修改
     */
    public static void getChangetel(final String newtel, String token) {
        // newtel is final so the anonymous handler can still read it when the reply arrives and
        // store it in the cache.
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                //请求完成，修改本地存储中的手机号字段
                // The cached "tel" is overwritten only when the meta code is "200". It is written
                // before the event is posted, so subscribers reading the cache already see newtel.
                if (data.optJson("meta").optString("code").equals("200")) {
                    ACache mCache=ACache.get(BrasaroApplication.getInstance());
                    mCache.put("tel",newtel);
                }

                EventCenter.getInstance().post(new SecuritySetChangetelDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_CHANGETEL());
        // The new number is posted under "newtel", while the check step uses the key "tel".
        requestData.addPostData("newtel", newtel);
        requestData.addPostData("token", token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }


}
