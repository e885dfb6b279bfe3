// Stand-in for Tencent XG push's XGPushConfig (com.tencent.android.tpush), which no registry here
// serves: there is no push service, so there is nothing to log.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
    }
}
