/*
 * Shows goods near the user on a map: it reads a cached position, centres the map on it and asks
 * GoodsListDataModel for up to 50 goods sorted by distance. Goods that arrive in a
 * GoodsMapListDataEvent become markers, and each marker carries its good's JSON as a string in its
 * extra-info Bundle. Tapping a marker shows an InfoWindow and fills the bottom panel from that
 * JSON. Tapping the panel opens the good's detail screen, and tapping empty map hides both. The
 * MapView lifecycle is forwarded from the activity's onResume, onPause and onDestroy.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsMapListDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;
import com.squareup.picasso.Picasso;

import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_goods_map)
public class GoodsMapActivity extends ToolBarBaseActivity {

    @ViewById(R.id.map_toolbar)
    public Toolbar map_toolbar;
    @ViewById(R.id.bmapView)
    public MapView mMapView;

    @ViewById(R.id.id_marker_info)
    public RelativeLayout mMarkerInfoLy;

    /**
     * Replaced as a whole on every GoodsMapListDataEvent. Markers added by earlier events stay on
     * the map, because nothing here clears the overlays.
     */
    private ArrayList<JsonData> goods = null;
    private BaiduMap mBaiduMap;
    /**
     * One descriptor is shared by every marker and by the InfoWindow. It is created in
     * initMyLocation and recycled in onDestroy.
     */
    private BitmapDescriptor mIconMaker;
    private String city;
    /**
     * Set once in initMyLocation, then used both as the map centre and as the origin of the
     * distance-sorted request in afterView.
     */
    private double latitude;
    private double longitude;

    @AfterViews
    public void afterView() {
        initToolbar();
        // Must run before the two listener setups, which use mBaiduMap, and before the request
        // below, which sends latitude and longitude. It also creates mIconMaker, which the marker
        // handler needs.
        initMyLocation();
        initMapClickEvent();
        initMarkerClickEvent();
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {

            public void onEvent(GoodsMapListDataEvent goodsListDataEvent) {

                // Takes the array under data.goods of the response. Each element is one good with
                // at least name, lat and lng.
                goods = goodsListDataEvent.data.optJson("data").optJson("goods").toArrayList();
                //定义Maker坐标点
                if (goods != null) {
                    int size = goods.size();
                    for (int i=0;i<size;i++){
                        JsonData good = goods.get(i);
                        Bundle bundle = new Bundle();
                        // The good travels with its marker as a JSON string, so the marker click
                        // handler can rebuild it with JsonData.create without looking it up in the
                        // goods list.
                        bundle.putString("good", goods.get(i).toString());
                        Log.i("good name", good.optString("name"));
                        // optDouble gives a default when the key is missing, so a good without
                        // coordinates still gets a marker, at that default point.
                        double lat = good.optDouble("lat");
                        double lng = good.optDouble("lng");
                        LatLng point = new LatLng(lat,lng);
                        //构建MarkerOption，用于在地图上添加Marker
                        OverlayOptions option = new MarkerOptions().extraInfo(bundle).title(good.optString("name")).position(point).icon(mIconMaker);
                        //在地图上添加Marker，并显示
                        Marker marker = (Marker) mBaiduMap.addOverlay(option);
                    }
                }
            }
        }).tryToRegisterIfNot();
        // Request parameters: sort by distance, a page of "50" (sent as a string), and the cached
        // position as doubles. The event handler registered above turns the resulting goods into
        // markers.
        HashMap<String, Object> data = new HashMap<>();
        data.put("sort","distance");
        data.put("perpage", "50");
        data.put("lat", latitude);
        data.put("lng", longitude);
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.Distance, false, false);
    }

    private void initToolbar() {
        map_toolbar.setTitle("我的附近");
        map_toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(map_toolbar);
        map_toolbar.setNavigationIcon(R.drawable.back);
        // The toolbar's back arrow behaves like the system back key.
        map_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Reads "latitude", "longitude" and "radius" from the cache; before a position is cached (none
     * yet, or an empty one) the app's fallback position is used, with a radius of 0.
     */
    private void initMyLocation() {
        // Created here, before any event can arrive, because the marker handler and the InfoWindow
        // both read mIconMaker.
        mIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.map);
        ACache mCache = ACache.get(BrasaroApplication.getInstance());
        city = mCache.getAsString("city");
        latitude = Utils.cachedNumber(mCache, "latitude", Utils.FALLBACK_LATITUDE);
        longitude = Utils.cachedNumber(mCache, "longitude", Utils.FALLBACK_LONGITUDE);
        float radius = (float) Utils.cachedNumber(mCache, "radius", 0);

        // Every other use of mBaiduMap in this class depends on this assignment, which is why
        // initMyLocation runs before initMapClickEvent and initMarkerClickEvent.
        mBaiduMap = mMapView.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // Draws the "my location" dot at the cached position. Its accuracy circle uses the cached
        // radius, which is 0 before any position is cached.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(radius)  //设置精度
                .latitude(latitude)  //设置纬度
                .longitude(longitude)  //设置经度
                .build();
        mBaiduMap.setMyLocationData(locData);

        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(new LatLng(latitude,longitude)).zoom(14).build();
        //定义地图状态更新
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared marker bitmap before the map itself is destroyed.
        mIconMaker.recycle();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    private void initMapClickEvent() {
        // Tapping empty map closes both the bottom info panel and any open InfoWindow, which
        // undoes what onMarkerClick shows.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves built-in POI clicks to the map's default handling.
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                mMarkerInfoLy.setVisibility(View.GONE);
                mBaiduMap.hideInfoWindow();
            }
        });
    }

    private void initMarkerClickEvent() {
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads back the JSON string stored in the marker's Bundle when the marker was
                // added.
                String good = marker.getExtraInfo().getString("good");
                final JsonData info = JsonData.create(good);
                LatLng ll = marker.getPosition();

                // The InfoWindow reuses the marker icon at the marker's own position with a y
                // offset of 0, so it sits over the marker. Tapping it only hides it again.
                InfoWindow mInfoWindow = new InfoWindow(
                        mIconMaker,
                        ll,
                        0,
                        new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                //隐藏InfoWindow
                                mBaiduMap.hideInfoWindow();
                            }
                        }
                );
                mBaiduMap.showInfoWindow(mInfoWindow);

                mMarkerInfoLy.setVisibility(View.VISIBLE);
                popupInfo(mMarkerInfoLy, info);
                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
    }

    /**
     * Caches the four panel views so that findViewById runs only on the first popup.
     */
    private class ViewHolder {
        ImageView little_goods_img;
        TextView little_goods_name;
        TextView little_goods_address;
        TextView little_goods_tag;
    }

    protected void popupInfo(RelativeLayout mMarkerLy, final JsonData info) {
        ViewHolder viewHolder = null;
        // The holder lives in the panel's tag. After the first call the tag is set, and later
        // calls skip the lookups.
        if (mMarkerLy.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.little_goods_img = (ImageView)mMarkerLy.findViewById(R.id.little_goods_img);
            viewHolder.little_goods_name = (TextView)mMarkerLy.findViewById(R.id.little_goods_name);
            viewHolder.little_goods_address = (TextView)mMarkerLy.findViewById(R.id.little_goods_address);
            viewHolder.little_goods_tag = (TextView)mMarkerLy.findViewById(R.id.little_goods_tag);
            mMarkerLy.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) mMarkerLy.getTag();
        // When goods_img is empty the ImageView is left untouched. The image is resized to 30% by
        // 20% of the screen width, e.g. 324 x 216 px on a 1080 px wide screen.
        if (!TextUtils.isEmpty(info.optString("goods_img"))) {
            Picasso.with(this)
                    .load(info.optString("goods_img"))
                    .resize(LocalDisplay.SCREEN_WIDTH_PIXELS * 3 / 10, LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10)
                    .into(viewHolder.little_goods_img);
        }
        viewHolder.little_goods_name.setText(info.optString("name"));
        viewHolder.little_goods_address.setText(info.optString("address"));
        viewHolder.little_goods_tag.setText(info.optString("goods_tags"));
        // The click listener is replaced on every popup, so the panel always opens the detail
        // screen for the good shown last, passed as the "good_id" extra.
        mMarkerLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GoodsMapActivity.this, GoodsDetailActivity_.class);
                i.putExtra("good_id", info.optString("good_id"));
                startActivity(i);
            }
        });
    }
}
