/*
 * Screen that shows an organisation's address and, once the server answers, puts a marker at its
 * position on an AMap map. onCreate reads the org_shortname, city, address and owner extras and
 * binds a handler for OrgMapDataEvent. It then requests the map data through
 * OrgDetailDataModel.getMap, and the answer reaches that handler. Each activity lifecycle callback
 * passes its matching call on to the MapView.
 */
package com.brasaro.user.activity.good;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.datamodel.OrgDetailDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.OrgMapDataEvent;
import com.brasaro.user.util.Utils;

import in.srain.cube.request.JsonData;

/**
 * 机构位置: the organisation's address, and its marker on the map at the position the server gives.
 */
public class OrgMapActivity extends ToolBarBaseActivity {

    public MapView mapView;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_map);
        final String name = getIntent().getStringExtra("org_shortname");
        // City and address are joined with no separator, and a missing extra appears as the text
        // null, because string concatenation turns null into that word.
        final String address = getIntent().getStringExtra("city") + getIntent().getStringExtra("address");
        Toolbar toolbar = (Toolbar) findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar, name, this);
        ((TextView) findViewById(R.id.org_map_address)).setText(address);
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs its own onCreate with the saved state before getMap is used. The onResume,
        // onPause, onSaveInstanceState and onDestroy overrides below keep it in step with the
        // activity.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // The handler is registered before the request is sent, so it is already listening when
        // the answer is posted; binding it to this activity unregisters it when the activity is
        // destroyed.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(OrgMapDataEvent event) {
                JsonData org = event.data.optJson("data");
                // A marker is placed only when the meta code is 200 and the data has a lat field;
                // otherwise the map keeps its default view and no message is shown.
                if (event.data.optJson("meta").optInt("code") == 200 && org.has("lat")) {
                    LatLng point = new LatLng(org.optDouble("lat"), org.optDouble("lng"));
                    aMap.addMarker(new MarkerOptions().position(point).title(name).snippet(address));
                    // The camera centres on the marker at zoom 16.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
                }
            }
        }).tryToRegisterIfNot();
        // The owner extra is passed to the request unchanged.
        OrgDetailDataModel.getMap(getIntent().getStringExtra("owner"));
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
    }
}
