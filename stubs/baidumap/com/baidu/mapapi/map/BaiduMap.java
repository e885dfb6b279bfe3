// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), which no registry here serves.
// It draws no map: it keeps the map type, status, location data, markers and info window that the
// app sets. Each marker and the shown info window get an empty child view of the MapView (the
// marker's view is described by its title); tapping one calls the marker or info window
// listener, and tapping the MapView itself calls the map click listener with the map's centre.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatus mapStatus;
    private final List<Marker> markers = new ArrayList<Marker>();
    private InfoWindow infoWindow;
    private View infoWindowView;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public void setMapStatus(MapStatusUpdate update) {
        this.mapStatus = update.status;
    }

    public Marker addOverlay(OverlayOptions options) {
        // Only marker options are taken: any other OverlayOptions fails this cast, whereas the
        // Baidu SDK's addOverlay draws every kind of overlay and returns it as an Overlay.
        final Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        View view = new View(mapView.getContext());
        view.setContentDescription(marker.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        mapView.addView(view);
        return marker;
    }

    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        infoWindowView = new View(mapView.getContext());
        infoWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.listener != null) {
                    window.listener.onInfoWindowClick();
                }
            }
        });
        mapView.addView(infoWindowView);
    }

    public void hideInfoWindow() {
        if (infoWindowView != null) {
            mapView.removeView(infoWindowView);
        }
        infoWindow = null;
        infoWindowView = null;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    void onMapViewClick() {
        if (onMapClickListener != null) {
            // Until setMapStatus has been called, the listener gets null, while the Baidu SDK
            // always passes the point that was tapped.
            onMapClickListener.onMapClick(mapStatus == null ? null : mapStatus.target);
        }
    }
}
