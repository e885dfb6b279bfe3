/*
 * Saves a product reservation together with a contact name and phone number, and posts the reply
 * as a SignupSaveDataEvent on EventCenter. Unlike the settings models, it does not take the token
 * as a parameter; it reads the token from ACache when called.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SignupSaveDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 预约点击保存事件
 *
 */
public class SignupSaveDataModel {
    /**
     * 商品详情页:点击预约，保存方式
     */
    public static void getSaveInfo(String good_id, String sell_index, String num,String model,String name,String tel) {
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new SignupSaveDataEvent().setSuccessData(data));
            }
        };
        //获取token
        ACache mCache=ACache.get(BrasaroApplication.getInstance());
        // The token is read on each call, so whatever is stored under "token" at that moment is
        // sent; the method does not check it.
        String token=mCache.getAsString("token");

        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_FLOWSAVE());
        // Parameter names map to different form keys: good_id becomes goodid, sell_index becomes
        // sell, name becomes address_name, and tel becomes address_tel.
        requestData.addPostData("goodid", good_id);
        requestData.addPostData("sell", sell_index);
        requestData.addPostData("num", num);
        requestData.addPostData("model", model);
        requestData.addPostData("address_name", name);
        requestData.addPostData("address_tel", tel);
        requestData.addPostData("token",token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }
}
