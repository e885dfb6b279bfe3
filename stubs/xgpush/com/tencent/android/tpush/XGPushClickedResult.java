// Stand-in for Tencent XG push's XGPushClickedResult (com.tencent.android.tpush), which no
// registry here serves: the push notification a screen was opened from.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    /**
     * Never set, so always null.
     */
    private String customContent;

    public String getCustomContent() {
        return customContent;
    }
}
