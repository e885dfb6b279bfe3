/*
 * Shows nearby goods as markers on an AMap map, plus a card for the tapped one. onCreate sets up
 * the map with the cached position, then requests up to 50 goods sorted by distance from it. The
 * event handler turns the reply into markers whose snippet holds each good's index in goods, and
 * onMarkerClick reads that index back to fill the card. The activity also acts as the map's
 * location source: it starts a high-accuracy location client when the map activates it and tears
 * it down on pause, while map lifecycle calls are forwarded to the MapView.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.datamodel.GoodsListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GoodsMapListDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.Utils;
import com.bumptech.glide.Glide;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地图界面
 */
public class GoodsMapActivity extends ToolBarBaseActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener {


    /**
     * The map view receives the activity's lifecycle calls through the overrides below, starting
     * with onCreate.
     */
    public MapView mapView;
    public Toolbar map_toolbar;
    /**
     * Position used for the distance query, read from the cache in init(); later location fixes do
     * not change it.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_map);
        mapView = (MapView) findViewById(R.id.mapView);
        // Passing the saved state restores the map, and it must come before init() calls getMap().
        mapView.onCreate(savedInstanceState);
        mMarkerInfoLy = (RelativeLayout) findViewById(R.id.id_marker_info);
        map_toolbar = (Toolbar) findViewById(R.id.map_toolbar);
        // Order matters: init() creates aMap, which the marker handler uses, and the request in
        // initMarker() reads the latitude and longitude set by init().
        init();
        initToolbar();
        initMarker();
    }


    private AMap aMap;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private BitmapDescriptor mIconMaker;
    /**
     * Goods from the last reply; a marker's snippet is its index into this list.
     */
    private ArrayList<JsonData> goods = null;

    public void initMarker() {
        initToolbar();

        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(GoodsMapListDataEvent event) {
                // The reply's data.goods array becomes the list; each good needs lat and lng to
                // place its marker.
                goods = event.data.optJson("data").optJson("goods").toArrayList();
                if (goods != null) {
                    int numGoods = goods.size();
                    ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
                    for (int i = 0; i < numGoods; i++) {
                        JsonData good = goods.get(i);
                        Bundle bundle = new Bundle();
                        bundle.putString("good", goods.get(i).toString());
                        double lat = good.optDouble("lat");
                        double lng = good.optDouble("lng");
                        LatLng point = new LatLng(lat, lng);
                        // The snippet carries the index as text, e.g. the third good gets "2", so
                        // onMarkerClick can look the good up again.
                        markerOption = new MarkerOptions()
                                .title(good.optString("name"))
                                .snippet(String.valueOf(i))
                                .position(point)
                                .icon(mIconMaker);
                        markerOptionlst.add(markerOption);
                    }
                    // One batch call adds all markers; the true flag moves the view to take them
                    // in.
                    aMap.addMarkers(markerOptionlst, true);
                }
            }
        }).tryToRegisterIfNot();


        // Query: nearest first, 50 per page, from the cached position; latitude and longitude go
        // as numbers, the rest as strings.
        HashMap<String, Object> data = new HashMap<>();
        data.put("sort", "distance");
        data.put("perpage", "50");
        data.put("lat", latitude);
        data.put("lng", longitude);
        // add some parameters
        GoodsListDataModel.getGoodsList(data, GoodsListDataModel.GoodsListRequestType.Distance, false, false);

    }

    private MarkerOptions markerOption;


    private void initToolbar() {
        map_toolbar.setTitle("我的附近");
        map_toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(map_toolbar);
        map_toolbar.setNavigationIcon(R.drawable.back);
        map_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void init() {
        // Set mark icon
        mIconMaker = BitmapDescriptorFactory
                .fromResource(R.drawable.map);

        ACache mCache = ACache.get(BrasaroApplication.getInstance());
        // Before a position is cached (none yet, or an empty one) the app's fallback position is used.
        latitude = Utils.cachedNumber(mCache, "latitude", Utils.FALLBACK_LATITUDE);
        longitude = Utils.cachedNumber(mCache, "longitude", Utils.FALLBACK_LONGITUDE);

        // getMap() is reached only while aMap is unset, so setUpMap's listeners are attached once.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

    }

    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // Enabling the location layer makes the map call activate() on this source, which starts
        // the location client.
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        // 设置定位的类型为定位模式
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        aMap.setOnMarkerClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // deactivate() destroys the location client on pause; because the field is reset to null,
        // a later activate() builds a new one.
        deactivate();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are passed on only while the map's listener is set; after deactivate() they are
        // dropped.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                // Error code 0 marks a good fix, which the map draws as the location dot; any
                // other code is only logged with its text.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()
                        + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // A client is made only if none exists, so repeated activation does not start a second
        // one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Clearing the field lets the next activate() create a fresh client, since this one was
        // destroyed.
        mlocationClient = null;
    }



    /**
     * Holds the card's views so popupInfo looks them up once and keeps them in the layout's tag.
     */
    private class ViewHolder {
        ImageView little_goods_img;
        TextView little_goods_name;
        TextView little_goods_address;
        TextView little_goods_tag;
    }

    public RelativeLayout mMarkerInfoLy;

    protected void popupInfo(RelativeLayout mMarkerLy, final JsonData info) {
        if (mMarkerLy.getTag() == null) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.little_goods_img = (ImageView) mMarkerLy.findViewById(R.id.little_goods_img);
            viewHolder.little_goods_name = (TextView) mMarkerLy.findViewById(R.id.little_goods_name);
            viewHolder.little_goods_address = (TextView) mMarkerLy.findViewById(R.id.little_goods_address);
            viewHolder.little_goods_tag = (TextView) mMarkerLy.findViewById(R.id.little_goods_tag);
            mMarkerLy.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) mMarkerLy.getTag();
        if (info.optString("goods_img") != null) {
            Glide.with(this)
                    .load(info.optString("goods_img"))
                    .override(LocalDisplay.SCREEN_WIDTH_PIXELS * 3 / 10, LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 10)
                    .placeholder(R.drawable.defaule_hui_small)
                    .into(viewHolder.little_goods_img);
        }
        viewHolder.little_goods_name.setText(info.optString("name"));
        viewHolder.little_goods_address.setText(info.optString("address"));
        viewHolder.little_goods_tag.setText(info.optString("goods_tags"));
        // The click listener is replaced on each popup, so tapping the card opens the detail
        // screen of the good shown last.
        mMarkerLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GoodsMapActivity.this, GoodsDetailActivity_.class);
                i.putExtra("good_id", info.optString("good_id"));
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Reverses the snippet set when the marker was made; the index must still match goods,
        // which the latest reply replaces.
        int index = Integer.valueOf(marker.getSnippet());
        JsonData info = goods.get(index);
        mMarkerInfoLy.setVisibility(View.VISIBLE);
        popupInfo(mMarkerInfoLy, info);
        // Returning true consumes the tap, so the map's default marker handling is skipped and
        // only the card shows.
        return true;
    }
}
