/*
 * Map screen built entirely in code. A MapView goes into a RelativeLayout, and a TextView of
 * explanatory text is added after it, so the text is drawn over the map. Map behaviour is handed
 * to a MapLocationManager created with the map. initMap calls its setUpMap once, and the pause,
 * resume and destroy callbacks reach both the MapView and that helper.
 */
package com.briritor.app.x8p.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import galbevan.MapLocationManager;

public class CustomLocationModeActivity extends Activity {
    private MapView mapView;
    private AMap aMap;
    private MapLocationManager mapHelper;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mapView = new MapView(CustomLocationModeActivity.this);
        // The MapView gets the bundle before initMap calls getMap, as the map library expects.
        mapView.onCreate(bundle);
        RelativeLayout root = new RelativeLayout(CustomLocationModeActivity.this);
        root.addView(mapView);
        TextView textView = new TextView(this);
        textView.setText("自定义效果\n 1、定位成功后， 小蓝点和和地图一起移动到定位点\n 2、手势操作地图后模式修改为 仅定位不移动到中心点");
        root.addView(textView);
        CustomLocationModeActivity.this.setContentView(root);
        initMap();
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            //定义了一个配置定位模式的对象
            mapHelper = new MapLocationManager( this, aMap);
            // mapHelper is assigned only in this branch, which runs on the call from onCreate
            // while aMap is still null. The lifecycle methods below therefore reach it without a
            // null check.
            mapHelper.setUpMap();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The MapView is released before the helper. Pause and resume below keep the same pairing
        // of view first, then helper.
        mapHelper.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        mapHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        mapHelper.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }
}
