// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), which no registry here serves: the
// signed-in user of a platform, kept in the app's shared preferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("ShareSDK_" + platformName, Context.MODE_PRIVATE);
    }

    void putUser(String id, String name, String icon) {
        prefs.edit().putString("userId", id).putString("userName", name)
                .putString("userIcon", icon).commit();
    }

    public String getUserId() {
        return prefs.getString("userId", null);
    }

    public String getUserName() {
        return prefs.getString("userName", null);
    }

    public String getUserIcon() {
        return prefs.getString("userIcon", null);
    }
}
