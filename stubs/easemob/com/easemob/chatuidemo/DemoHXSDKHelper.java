// Stand-in for the EaseMob chat UI demo's DemoHXSDKHelper (com.easemob.chatuidemo), which no
// registry here serves: tells whether the IM user is signed in and signs them out.
package com.easemob.chatuidemo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {

    private static final DemoHXSDKHelper INSTANCE = new DemoHXSDKHelper();

    public static DemoHXSDKHelper getInstance() {
        return INSTANCE;
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
