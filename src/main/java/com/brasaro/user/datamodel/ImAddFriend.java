/*
 * Sends an add-friend request with the owner and friend values as POST fields and posts the JSON
 * reply as an ImAddFriendEvent on the EventCenter singleton.
 */
package com.brasaro.user.datamodel;

import android.util.Log;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.ImAddFriendEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

/**
 * 加好友
 */
public class ImAddFriend {
    public static void addUserList(String owner,String friend){
        RequestJsonHandler requestHandler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                // The full reply is written to the debug log before it is posted, so it appears in
                // the log for every completed request.
                Log.d("环信添加好友","______环信添加好友请求返回的参数"+jsonData.toString());
                EventCenter.getInstance().post(new ImAddFriendEvent().setSuccessData(jsonData));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(requestHandler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_IM_ADDFRIEND());
        requestData.addPostData("owner",owner);
        requestData.addPostData("friend",friend);
        requestData.addHeader("DB","bamaso");
        request.send();

    }

}
