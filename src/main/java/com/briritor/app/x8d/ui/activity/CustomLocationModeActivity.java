/*
 * Builds a map screen in code: a MapView and a description TextView in a RelativeLayout. It then
 * hands the map to a MapLocationController, which is set up once in initMap. Each lifecycle
 * callback goes first to the MapView and then to the controller. Because of that, initMap has to
 * run from onCreate before any pause, resume or destroy.
 */
package com.briritor.app.x8d.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import app.sydaria.MapLocationController;

/**
 * 本示例演示修改地图的定位模式
 */
public class CustomLocationModeActivity extends Activity  {


	private MapLocationController locationController;
	private AMap map;
	private MapView mapView;

	private void initMap() {
		// Runs only while map is null, so the controller is created and set up at most once per
		// activity instance.
		if (map == null) {
			map = mapView.getMap();

			locationController = new MapLocationController(this, map);
			locationController.setUpMap();


		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mapView = new MapView(this);
		// The MapView gets the saved state right after it is created, before it is added to the
		// layout or read in initMap.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// No layout rules are given, so both children sit at the top-left. The text view is added
		// second, so it is drawn over the map.
		ViewGroup mapBox = new RelativeLayout(this);
		mapBox.addView(mapView);

		TextView descView = new TextView(this);
		descView.setText("自定义效果" +"\n" +
				" 1、定位成功后， 小蓝点和和地图一起移动到定位点"+ "\n" +
				" 2、手势操作地图后模式修改为 仅定位不移动到中心点");
		mapBox.addView(descView);

		setContentView(mapBox);

		initMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

		// The controller's location client is released after the MapView is destroyed.
		locationController.releaseLocationClient();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

		// The controller is paused after the MapView, and on resume it is resumed after the
		// MapView.
		locationController.pauseMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

		locationController.resumeMap();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

}
