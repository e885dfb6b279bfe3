// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map), which no registry here
// serves: the title, position, icon and extra data of a marker to add.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

    Bundle extraInfo;
    String title;
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
