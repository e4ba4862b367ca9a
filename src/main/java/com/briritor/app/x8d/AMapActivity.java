/*
 * Hosts a map screen. The layout comes from getLayoutId, initMapView binds the map view and hands
 * it the saved state, and each lifecycle callback forwards to the map view after the superclass
 * call.
 */
package com.briritor.app.x8d;

import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.briritor.kernel.base.BaseActivity;

public class AMapActivity extends BaseActivity {


    MapView mapView;

    @Override
    protected int getLayoutId() {
        return R.layout.x8d_activity_amap;
    }

    @Override
    protected void onCreateExtra() {

    }
    @Override
    public void initMapView(){
        // mapView is assigned only here, so the resume, pause, save and destroy forwards below
        // depend on this having run first.
        mapView = findViewById(R.id.map);
        mapView.onCreate(getSavedInstanceState());
    }

    @Override
    public void onStartExtra() {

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
