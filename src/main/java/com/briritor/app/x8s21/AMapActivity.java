package com.briritor.app.x8s21;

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
        // onCreate must reach the MapView with the activity's saved state before the map can
        // render.
        mapView = findViewById(R.id.map);
        mapView.onCreate(getSavedInstanceState());
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void initData() {

    }
}
