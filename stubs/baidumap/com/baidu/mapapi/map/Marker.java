// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map), which no registry here serves:
// a marker added to the map, holding what its options gave.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    private final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }

    public LatLng getPosition() {
        return options.position;
    }

    String getTitle() {
        return options.title;
    }
}
