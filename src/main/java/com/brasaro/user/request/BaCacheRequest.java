package com.brasaro.user.request;

import in.srain.cube.request.CacheAbleRequest;

/**
 * The app's cached request: cube's own, set up by its caller.
 */
public class BaCacheRequest<T> extends CacheAbleRequest<T> {
}
