// Stand-in for Tencent XG push's XGPushManager (com.tencent.android.tpush), which no registry here
// serves: there is no push service, so registering does nothing and no screen is ever opened
// from a clicked push.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

    public static void registerPush(Context context) {
    }

    /** The push the screen was opened from: none. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
