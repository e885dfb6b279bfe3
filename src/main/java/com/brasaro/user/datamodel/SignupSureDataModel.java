/*
 * Requests the confirmation details for a reservation and posts the reply as a SignupSureDataEvent
 * on EventCenter. It sends the same product fields as the save step, without the contact name and
 * phone, and reads the token from ACache instead of taking it as a parameter.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.SignupSureDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 预约点击确认事件
 *
 */
public class SignupSureDataModel {
    /**
     * 商品详情页:点击预约，获取确认信息
     */
    public static void getSureInfo(String good_id, String sell_index, String num,String model) {
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new SignupSureDataEvent().setSuccessData(data));
            }
        };
        //获取token
        ACache mCache=ACache.get(BrasaroApplication.getInstance());
        // The token is read from the cache at call time and posted as is, alongside the product
        // fields.
        String token=mCache.getAsString("token");

        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_SUREINFO());
        // good_id is sent as goodid and sell_index as sell, the same keys the save request uses.
        requestData.addPostData("goodid", good_id);
        requestData.addPostData("sell", sell_index);
        requestData.addPostData("num", num);
        requestData.addPostData("model", model);
        requestData.addPostData("token",token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }
}
