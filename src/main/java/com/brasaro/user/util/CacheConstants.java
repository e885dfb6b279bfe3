/*
 * Fixed keys for cached data: the goods search history and the goods list cache.
 */
package com.brasaro.user.util;

/** Keys of cached data. */
public class CacheConstants {

    public static final String GOODS_SEARCH_HISTORY = "goods_search_history";

    public static String GET_API_GOODS_LIST_CACHE() {
        return "goods_list_cache";
    }
}
