// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry here serves. There
// is no share or sign-in service: a platform is not authorised until showUser signs in its
// stand-in user and answers the listener's onComplete on the main thread; from then on
// isAuthValid is true and getDb gives that user.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    private static final int ACTION_USER_INFO = 8;

    private final Context context;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.context = context.getApplicationContext();
        this.db = new PlatformDb(this.context, name);
    }

    /** The stand-in user's id, name and icon URL: {"id", "name", "icon"}. */
    protected abstract String[] standInUser(Context context);

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        String[] user = standInUser(context);
        db.putUser(user[0], user[1], user[2]);
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", user[0]);
        res.put("nickname", user[1]);
        res.put("headimgurl", user[2]);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFO, res);
                }
            }
        });
    }
}
