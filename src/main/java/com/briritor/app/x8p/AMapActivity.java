/*
 * Hosts a map screen built on an AMap MapView and forwards the activity lifecycle to that view.
 * The creation bundle is kept in a field so the view's own onCreate in initView can receive it.
 * Each later lifecycle callback passes straight through to the map.
 */
package com.briritor.app.x8p;

import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.briritor.kernel.base.BaseActivity;

public class AMapActivity extends BaseActivity {
    MapView mapView;
    /** The bundle the screen was created with, for the map view's own onCreate. */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate runs, so it is already set if initView is reached from
        // there.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    private Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x8s21_activity_amap;
    }

    @Override
    public void initView() {
        mapView = findViewById(R.id.map);
        //创建地图
        mapView.onCreate(getSavedInstanceState());
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map must receive resume, pause, save and destroy in step with the activity.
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
