/*
 * Full-screen map screen that shows the user's own position on an AMap map. onCreate inflates the
 * layout and hands the saved bundle to the MapView, then calls initMap. initMap fetches the map
 * once, turns on the location layer and its button, applies a location style and zooms to level
 * 15.5. The activity's lifecycle callbacks are passed on to the MapView, as the map library
 * expects, so it can create, pause, resume, save and release its own state.
 */
package com.briritor.app.x8p.ui.activity;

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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.MyLocationStyle;
import com.briritor.app.x8p.R;

public class CustomLocationActivity extends Activity {
    private MapView mapView;
    private AMap aMap;
    private RadioGroup gpsRadioGroup;
    private TextView errInfoText;
    private static final int strokeColor = Color.argb(10, 0, 0, 180);//定位一次图标边框颜色
    private static final int fillColor = Color.argb(180, 3, 145, 255);//定位一次图标填充颜色

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to come before this call, because Android does not accept
        // window features once content has been set.
        setContentView(R.layout.x8s21_location_mode_source_activity);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives onCreate before initMap calls getMap. It gets the same bundle so it
        // can restore its saved state.
        mapView.onCreate(bundle);
        initMap();
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The guard keeps the map setup to a single run, since aMap is null only on the first
        // call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupLocation();
            //改变缩放级别
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
        }

        // The shared layout also holds a GPS choice group and an error text. Both are hidden here
        // whether or not the map was just set up.
        gpsRadioGroup = (RadioGroup) findViewById(R.id.gps_radio_group);
        gpsRadioGroup.setVisibility(View.GONE);
        errInfoText = (TextView) findViewById(R.id.location_errInfo_text);
        errInfoText.setVisibility(View.GONE);
    }


    /**
     * 设置用户定位功能相关的内容
     */
    private void setupLocation() {
        UiSettings mUiSettings = aMap.getUiSettings();
        //显示地图的定位按钮
        mUiSettings.setMyLocationButtonEnabled(true);
        //开启定位图层
        aMap.setMyLocationEnabled(true);
        //设置定位样式
        applyLocationStyle();
    }

    /**
     * 设置定位相关属性
     */
    private void applyLocationStyle() {
        // The style is built with no settings of its own, so the location layer keeps the
        // library's default marker and behaviour.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle method calls super first and then the MapView method of the same name.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }
}
