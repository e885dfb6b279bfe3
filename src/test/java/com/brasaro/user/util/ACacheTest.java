/*
 * Checks that values put through one ACache.get call can be read back through later calls, for
 * strings, JSON arrays and doubles. It also checks that remove drops one key while clear drops all
 * of them. Each step calls cache() afresh, so the test passes only if values persist beyond a
 * single ACache object.
 */
package com.brasaro.user.util;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    private ACache cache() {
        return ACache.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesOutliveTheCacheObjectUntilRemovedOrCleared() throws Exception {
        cache().put("token", "t-1");
        cache().put("goods_search_history", new JSONArray().put("钢琴"));
        cache().put("latitude", 38.041947);

        assertEquals("t-1", cache().getAsString("token"));
        assertEquals("钢琴", cache().getAsJSONArray("goods_search_history").getString(0));
        // A double is read back as its string form, parsed here, and compared with zero tolerance.
        assertEquals(38.041947, Double.valueOf(cache().getAsString("latitude")), 0);

        cache().remove("token");
        assertNull(cache().getAsString("token"));
        // Removing one key leaves the other keys in place.
        assertEquals("38.041947", cache().getAsString("latitude"));

        cache().clear();
        assertNull(cache().getAsString("latitude"));
        assertNull(cache().getAsJSONArray("goods_search_history"));
    }
}
