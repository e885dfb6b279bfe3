// Stand-in for Umeng's UmengUpdateAgent (com.umeng.update), the app update service, which no
// registry here serves: forceUpdate answers the listener "no update" (status 1, no response) on
// the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void forceUpdate(Context context) {
        final UmengUpdateListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No request reaches Umeng's server, so an update is never offered.
                target.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }
}
