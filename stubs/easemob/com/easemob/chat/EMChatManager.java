// Stand-in for the EaseMob IM SDK's EMChatManager (com.easemob.chat), which no registry here
// serves. There is no IM server: login answers on a background thread, as the service does,
// with success for a non-empty user name and password and an error otherwise, and keeps the
// signed-in user until logout.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

public class EMChatManager {

    /** The error code login answers for an empty user name or password. */
    private static final int ERROR_INVALID_USER = 202;

    private static final EMChatManager INSTANCE = new EMChatManager();

    private String currentUser;
    private String currentUserNick;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    callback.onError(ERROR_INVALID_USER, "invalid user name or password");
                    return;
                }
                synchronized (EMChatManager.this) {
                    currentUser = userName;
                }
                callback.onSuccess();
            }
        }).start();
    }

    /** The signed-in user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized void logout() {
        currentUser = null;
        currentUserNick = null;
    }

    /** There are no stored conversations to load. */
    public void loadAllConversations() {
    }

    /** Keeps the nick of the signed-in user; false when nobody is signed in. */
    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }
}
