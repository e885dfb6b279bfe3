/*
 * Posts a Runnable to run later on the main (UI) thread from any thread, through a Handler bound
 * to the main Looper.
 */
package com.b.a.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 描述：运行在主线程的工具类
 */

public final class MainThread {

    public static void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
