/*
 * Shows a full-screen map with no title bar, turns on the map's my-location layer and its locate
 * button, and zooms to level 15.5. The map view is set up once from onCreate and then receives the
 * pause, resume, save and destroy callbacks in step with the activity. The radio group and error
 * text from the layout are hidden because nothing here uses them.
 */
package com.briritor.app.x8s21.ui.activity;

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
import com.briritor.app.x8s21.R;

public class CustomLocationActivity extends Activity {

    private MapView mapView;
    private AMap aMap;

    private RadioGroup radioGroup;
    private TextView errInfoText;

    static {
        Color.argb(180, 3, 145, 255);
        Color.argb(10, 0, 0, 180);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.x8s21_location_mode_source_activity);
        mapView = findViewById(R.id.map);
        // The map view gets the saved bundle before getMap is called in initMap, so that it can
        // restore its own state.
        mapView.onCreate(bundle);
        initMap();
    }

    private void initMap() {
        // The guard keeps the location layer and zoom from being applied twice if initMap runs
        // again.
        if (aMap == null) {
            aMap = mapView.getMap();
            enableMyLocation();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15.5f));
        }
        // These views are found and hidden on every call, even when the map was already set up.
        radioGroup = findViewById(R.id.gps_radio_group);
        radioGroup.setVisibility(View.GONE);
        errInfoText = findViewById(R.id.location_errInfo_text);
        errInfoText.setVisibility(View.GONE);
    }


    private void enableMyLocation() {
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        setLocationStyle();
    }

    private void setLocationStyle() {
        // No options are set on the style, so the blue location dot keeps the SDK's default look.
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
