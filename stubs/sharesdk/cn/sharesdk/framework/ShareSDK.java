// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry here serves: hands out the
// platforms by name (only WeChat is used).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    /** Nothing to set up: there is no service to reach. */
    public static void initSDK(Context context) {
    }

    /** A platform by name, or null for a platform the stand-in does not have. */
    public static Platform getPlatform(Context context, String name) {
        // Any other name gives null here, while the real ShareSDK returns every platform
        // configured for the app.
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        return null;
    }
}
