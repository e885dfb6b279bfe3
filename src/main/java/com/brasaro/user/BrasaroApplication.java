/*
 * Application subclass that, when the process starts, records itself as the shared instance and
 * sets up cube's display metrics and disk request cache. After that it holds the signed-in user
 * name, the IM password and the favourites edit flag for screens to read and set.
 */
package com.brasaro.user;

import android.app.Application;

import java.io.File;

import in.srain.cube.request.RequestCacheManager;
import in.srain.cube.util.LocalDisplay;

/**
 * The app: sets going the screen sizes and the cache of cached requests, and holds the IM user
 * and the favourites edit mode.
 */
public class BrasaroApplication extends Application {

    private static BrasaroApplication instance;

    /** The IM nickname; screens trim it, so it is never null. */
    public static String currentUserNick = "";

    private String userName;
    private String imPassword;
    private boolean edit_fav = false;

    public static BrasaroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance, which Constants.BASE_URL relies on, returns this object;
        // before onCreate runs it returns null.
        instance = this;
        LocalDisplay.init(this);
        // The request cache sits in a request-cache folder under the app's cache dir, so clearing
        // the app cache also empties it.
        RequestCacheManager.init(this, new File(getCacheDir(), "request-cache").getPath(), 1024 * 2, 1024 * 10);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setImPassword(String imPassword) {
        this.imPassword = imPassword;
    }

    public boolean isEdit_fav() {
        return edit_fav;
    }

    public void setEdit_fav(boolean edit_fav) {
        this.edit_fav = edit_fav;
    }
}
