/*
 * Interface through which a caller supplies everything CacheAbleRequest needs: the preparation
 * step, plus the cache key, init path, cache switch and cache time, which are all read once at
 * construction.
 */
package com.brasaro.user.cube;

import in.srain.cube.request.RequestBase;

/**
 * Describes a cached request before it is sent: its url and params, cache key, init data file in
 * assets, cache time and whether the cache is off. {@link CacheAbleRequest} feeds these to cube.
 */
public interface CacheAbleRequestPrePreHandler {

    <T> void prepareRequest(RequestBase<T> request);

    String getSpecificCacheKey();

    String getInitFileAssertPath();

    boolean disableCache();

    int getCacheTime();
}
