// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry here serves:
// a plain view holding a BaiduMap; it draws no map, and a tap on it is a tap on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMapViewClick();
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The life-cycle calls have nothing to start or stop: no map is rendered. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
