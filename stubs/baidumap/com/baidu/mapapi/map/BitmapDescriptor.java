// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map), which no registry here
// serves: names the image resource of a marker or info window; nothing is drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;
    boolean recycled;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
        // Only marks the descriptor, while the Baidu SDK frees its bitmap.
        recycled = true;
    }
}
