// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends), which no registry here
// serves: its stand-in user has a fixed id and name, and an icon on the app's server stand-in
// (the app's string "server_base_url" + "/img/wechat_user.png").
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, NAME);
    }

    @Override
    protected String[] standInUser(Context context) {
        int base = context.getResources().getIdentifier("server_base_url", "string",
                context.getPackageName());
        String icon = (base == 0 ? "" : context.getString(base)) + "/img/wechat_user.png";
        // No WeChat login happens, unlike the real platform.
        return new String[]{"wechat_user_1", "微信用户", icon};
    }
}
