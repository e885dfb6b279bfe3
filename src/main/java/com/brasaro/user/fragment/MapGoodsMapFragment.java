/*
 * Shows a Baidu map centred on the user's cached position and drops a marker for each goods entry
 * passed in. When the views are injected, afterViews runs initMyLocation, which obtains the
 * BaiduMap, draws the location dot and moves the camera. setDatas draws on that same BaiduMap, so
 * it can only be called once the views are ready.
 */
package com.brasaro.user.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_map_goods_map)
public class MapGoodsMapFragment extends CubeFragment {
    @ViewById(R.id.bmapView)
    public MapView mMapView;
    /**
     * Holds the list last given to setDatas; each entry is read for "lat", "lng" and "name".
     */
    private JsonData mListItems = null;
    private BaiduMap mBaiduMap;
    private double latitude;
    private double longitude;
    private String city;
    @AfterViews
    public void afterViews(){
        initMyLocation();
    }
    /**
     * Adds one marker per entry on top of whatever the map already shows. Nothing here clears
     * earlier markers, so calling it twice with the same list draws each marker twice.
     */
    public void setDatas(JsonData mapdata){
        mListItems = mapdata;
        int size = mListItems.length();
        Log.i("size",size+"");
        for(int i=0;i<size;i++){
            Log.i("good",mListItems.optJson(i).toString());
            double lat = mListItems.optJson(i).optDouble("lat");
            double lng = mListItems.optJson(i).optDouble("lng");
            // Only strictly positive coordinates get a marker, so an entry whose latitude or
            // longitude is zero or below is skipped.
            if(lat>0&&lng>0){
                LatLng point = new LatLng(lat,lng);
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.map);
//构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .title(mListItems.optJson(i).optString("name"))
                        .position(point)
                        .icon(bitmap);
//在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
            }
        }

    }
    /**
     * Reads latitude, longitude and radius from ACache; before a position is cached (none yet, or
     * an empty one) the app's fallback position is used, with a radius of 0.
     */
    private void initMyLocation(){
        ACache mCache = ACache.get(BrasaroApplication.getInstance());
        city = mCache.getAsString("city");
        latitude = Utils.cachedNumber(mCache, "latitude", Utils.FALLBACK_LATITUDE);
        longitude = Utils.cachedNumber(mCache, "longitude", Utils.FALLBACK_LONGITUDE);
        float radius = (float) Utils.cachedNumber(mCache, "radius", 0);
        // mBaiduMap is assigned only here, which is why setDatas depends on this method having run
        // first.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Turns on the location layer so that the location data set below is drawn as the user's
        // position.
        mBaiduMap.setMyLocationEnabled(true);
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(radius)
                .latitude(latitude).longitude(longitude).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);

        // Centres the camera on the cached or fallback position at zoom level 12.
        MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(latitude,longitude)).zoom(12).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached to the container here.
        return inflater.inflate(R.layout.fragment_map_goods_map,null);
    }
}
