/*
 * Shows an AMap MapView in a BaseActivity screen: the base class takes the layout id, initView
 * finds the map and creates it with the saved state, and onResume, onPause, onSaveInstanceState
 * and onDestroy each forward to the map after calling super.
 */
package com.briritor.app.x8s21;

import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.briritor.kernel.base.BaseActivity;

public class AMapActivity extends BaseActivity {
    MapView mapView;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.x8s21_activity_amap;
    }

    @Override
    public void initView() {
        mapView = findViewById(R.id.map);
        // The saved bundle handed to the map here is the one the map itself wrote in
        // onSaveInstanceState.
        mapView.onCreate(getSavedInstanceState());
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void initData() {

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
