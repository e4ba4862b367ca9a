/*
 * Shows an AMap map with the location layer turned on, so the device's own position and a locate
 * button appear, and zooms the camera to 15.5. onCreate inflates the layout, finds the MapView,
 * gives it the saved state and then calls initMap. The later lifecycle callbacks each pass the
 * event on to the MapView. The layout's GPS radio group and error text are hidden on this screen.
 */
package com.briritor.app.x8d.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MyLocationStyle;
import com.briritor.app.x8d.R;

/**
 * 地图定位页面，在地图上显示定位点
 */
public class CustomLocationActivity extends Activity {

    private static final int locationFillColor = Color.argb(180, 3, 145, 255);
    private static final int locationStrokeColor = Color.argb(10, 0, 0, 180);
    private AMap map;
    private MapView mapView;
    private RadioGroup gpsRadioGroup;
    private TextView errInfoText;

    private void initMap(){
        // The null check limits map setup to one run per activity instance. The two hide calls
        // below run on every call to initMap.
        if (map == null) {
            map = mapView.getMap();
            // The location layer is enabled before the zoom. The map must exist first because
            // enableMyLocation reads it from the map field.
            enableMyLocation();
            map.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
        }
        gpsRadioGroup = (RadioGroup) findViewById(R.id.gps_radio_group);
        gpsRadioGroup.setVisibility(View.GONE);
        errInfoText = (TextView) findViewById(R.id.location_errInfo_text);
        errInfoText.setVisibility(View.GONE);
    }

    /**
     * 开启定位点
     */
    private void enableMyLocation() {
        // 开启定位图层，开启后会在地图上定位自己
        map.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必须设置的。
        map.setMyLocationEnabled(true);//设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // The style is set after the layer is on. A plain new MyLocationStyle is passed, so AMap's
        // default marker settings apply.
        setLocationStyle();
    }


    private void setLocationStyle(){
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        map.setMyLocationStyle(myLocationStyle);//设置定位的样式
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.x8d_location_mode_source_activity);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets its own onCreate with the saved state before initMap calls getMap on
        // it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initMap();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed after the activity's own onDestroy, matching how pause and
        // resume are forwarded below.
        mapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView writes its state into outState. On recreation, onCreate hands that Bundle
        // back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

}
