/*
 * Updates the user's avatar by posting the userpic value and the token as form fields, and
 * delivers the reply as an UpdatePicEvent on EventCenter. The handler forwards the reply without
 * inspecting it.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.UpdatePicEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 修改用户头像
 *
 */
public class UpdatePicModel {
    /**
     * 修改用户头像
     */
    public static void updatepic(String userpic,String token) {
        RequestJsonHandler requestJsonHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new UpdatePicEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(requestJsonHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_UPDATEPIC());

        // userpic is posted as a plain string form field exactly as given; this method sends no
        // file data.
        requestData.addPostData("userpic",userpic);
        requestData.addPostData("token",token);

        requestData.addHeader("DB", "bamaso");
        request.send();
    }

}
