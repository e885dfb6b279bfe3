/*
 * Singleton that lets callers clear cube's request disk cache without naming cube's class of the
 * same name.
 */
package com.brasaro.user.cube;

/**
 * The cache of cube's cached requests (set up in BrasaroApplication), as the settings screen uses it.
 */
public class RequestCacheManager {

    private static final RequestCacheManager sInstance = new RequestCacheManager();

    public static RequestCacheManager getInstance() {
        return sInstance;
    }

    public void clearDiskCache() {
        // Passes the call to cube's manager, which BrasaroApplication.onCreate set up.
        in.srain.cube.request.RequestCacheManager.getInstance().clearDiskCache();
    }
}
