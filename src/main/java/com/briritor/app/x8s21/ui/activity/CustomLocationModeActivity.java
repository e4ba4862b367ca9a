/*
 * Builds its layout in code: a map view filling a relative layout, with a text view on top that
 * describes the intended location behaviour. A LocationPresenter is created from the map and
 * started once. After that, each pause, resume and destroy is passed to both the map view and the
 * presenter.
 */
package com.briritor.app.x8s21.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.briritor.app.x8s21.map.gaode.location.LocationPresenter;

public class CustomLocationModeActivity extends Activity {

    private MapView mapView;
    private AMap aMap;

    private LocationPresenter locationPresenter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mapView = new MapView(this);
        mapView.onCreate(bundle);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        // The map view is added first, so the text view added next is drawn above it.
        relativeLayout.addView(mapView);
        TextView textView = new TextView(this);
        textView.setText("自定义效果\n 1、定位成功后， 小蓝点和和地图一起移动到定位点\n 2、手势操作地图后模式修改为 仅定位不移动到中心点");
        relativeLayout.addView(textView);
        setContentView(relativeLayout);
        initMap();
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // The presenter is only created inside this guard, so it exists once onCreate has run,
            // and the later lifecycle methods depend on that.
            locationPresenter = new LocationPresenter(this, aMap);
            locationPresenter.startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The presenter is destroyed after the map view it was given.
        locationPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        locationPresenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        locationPresenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

}
