/*
 * Cached cube request that copies its cache key, assets init file, cache switch and cache time
 * once from a CacheAbleRequestPrePreHandler in the constructor. It hands request preparation to
 * that same handler.
 */
package com.brasaro.user.cube;

import in.srain.cube.request.CacheAbleRequestHandler;

/**
 * cube's cached request, set up from a {@link CacheAbleRequestPrePreHandler}.
 */
public class CacheAbleRequest<T> extends in.srain.cube.request.CacheAbleRequest<T> {

    private final CacheAbleRequestPrePreHandler mPrePreHandler;

    public CacheAbleRequest(CacheAbleRequestPrePreHandler prePreHandler, CacheAbleRequestHandler<T> handler) {
        super(handler);
        mPrePreHandler = prePreHandler;
        setCacheKey(prePreHandler.getSpecificCacheKey());
        setAssertInitDataPath(prePreHandler.getInitFileAssertPath());
        setDisableCache(prePreHandler.disableCache());
        setCacheTime(prePreHandler.getCacheTime());
    }

    @Override
    protected void prepareRequest() {
        // The handler fills in this request, such as its url and params, whenever cube prepares
        // it.
        mPrePreHandler.prepareRequest(this);
    }
}
