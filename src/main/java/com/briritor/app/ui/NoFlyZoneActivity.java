/*
 * Shows a non-interactive map in frame_layout_map with back, locate, clear-overlay and map-layer
 * controls. onCreate inflates the view binding, wires the buttons, then calls initMap, which picks
 * the map presenter and attaches its view. Every lifecycle callback after that forwards to the
 * same presenter, so all of them depend on initMap having run in onCreate. The layer popup sets
 * one type code on both the presenter and the DeviceState singleton.
 */
package com.briritor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.briritor.app.R;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;

import app.control.DeviceState;
import map.AmapPresenter;
import map.OfflineMapPresenter;
import app.map.overlay2.MapInteractionView;
import app.util2.AppLog;
import p4.ActivityNoFlyZoneBinding;
import app.core.AppConfig;

public class NoFlyZoneActivity extends BaseActivity {

    /**
     * Inflated in onCreate and used as the content view in place of a layout id.
     */
    private ActivityNoFlyZoneBinding binding;
    /**
     * Assigned only in initMap. Button handlers and lifecycle forwards all dereference it.
     */
    private MapInteractionView mapPresenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NoFlyZoneActivity.class));
    }

    public void initMap(Bundle bundle) {
        // The Amap presenter is used if either the stored flag or factory mode is true. With the
        // preference unset (default false) and factory mode off, the offline presenter is used.
        if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", false) || AppConfig.isFactoryMode()) {
            mapPresenter = new AmapPresenter(this);
        } else {
            mapPresenter = new OfflineMapPresenter(this);
        }
        // Display-only map with a listener that ignores changes. Positioning comes from the
        // buttons instead.
        mapPresenter.setInteractive(false);
        mapPresenter.setOnMapChangedListener(() -> noOp());
        // onCreate must get the saved-state bundle before the view is attached. onMapReady is
        // called only after addView.
        mapPresenter.onCreate(bundle);
        ((FrameLayout) findViewById(R.id.frame_layout_map)).addView(mapPresenter.getView());
        mapPresenter.onMapReady();
    }

    public void bindClickListeners() {
        // Wired before initMap. No click can arrive until onCreate returns, and by then
        // mapPresenter is set.
        binding.backButton.setOnClickListener(v -> onBackClicked(v));
        binding.locateButton.setOnClickListener(v -> onLocateClicked(v));
        binding.mapLayerButton.setOnClickListener(v -> onMapLayerClicked(v));
        binding.recenterButton.setOnClickListener(v -> onRecenterClicked(v));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onLocateClicked(View view) {
        mapPresenter.moveToPhone();
    }

    private void onMapLayerClicked(View view) {
        // Marks the button selected while the popup is open. onPopupDismissed clears it again on
        // every dismissal, whether a layer was picked or not.
        view.setSelected(!view.isSelected());
        showMapLayerPopup(view);
    }

    /**
     * Despite the button's name, this only clears the presenter's overlays. It does not move the
     * camera.
     */
    private void onRecenterClicked(View view) {
        mapPresenter.clearOverlays();
    }

    private void showMapLayerPopup(View anchor) {
        View popupView = View.inflate(this, R.layout.x8d_popup_window_maplayer, null);
        // A new popup is inflated on each click. The constructor makes it focusable so a touch
        // outside dismisses it.
        PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.x8_transparent_bg));
        popupView.findViewById(R.id.ordinary_map).setOnClickListener(v -> onOrdinaryMapSelected(popup, v));
        popupView.findViewById(R.id.satellite_map).setOnClickListener(v -> onSatelliteMapSelected(popup, v));
        popupView.findViewById(R.id.complex_map).setOnClickListener(v -> onComplexMapSelected(popup, v));
        popup.setOnDismissListener(() -> onPopupDismissed(anchor));
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The popup is shown non-focusable so it does not take focus while its content has no
        // immersive flags yet. The flags are then set, focus is turned back on and update()
        // applies the change to the shown window.
        popup.setFocusable(false);
        popup.showAsDropDown(anchor);
        popup.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        popup.setFocusable(true);
        popup.update();
    }

    private void onOrdinaryMapSelected(PopupWindow popup, View view) {
        // The same code goes to the presenter and to DeviceState so both record the chosen layer.
        // The ordinary map uses 1, satellite uses 2 and complex uses 4.
        mapPresenter.setMapType(1);
        DeviceState.getInstance().setMode(1);
        popup.dismiss();
    }

    private void onSatelliteMapSelected(PopupWindow popup, View view) {
        mapPresenter.setMapType(2);
        DeviceState.getInstance().setMode(2);
        popup.dismiss();
    }

    private void onComplexMapSelected(PopupWindow popup, View view) {
        mapPresenter.setMapType(4);
        DeviceState.getInstance().setMode(4);
        popup.dismiss();
    }

    private static void onPopupDismissed(View anchor) {
        AppLog.info("FindDroneActivity", "popupWindow onDismiss");
        // Restores the anchor's unselected state set in onMapLayerClicked.
        anchor.setSelected(false);
    }

    private static void noOp() {
    }

    @Override
    protected int getLayoutId() {
        // The layout comes from the binding in onCreate, so no resource id is supplied here.
        return 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = ActivityNoFlyZoneBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        bindClickListeners();
        initMap(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after the superclass call, matching the other lifecycle forwards below.
        mapPresenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapPresenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapPresenter.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The presenter writes its map state into the same bundle that initMap later passes to
        // mapPresenter.onCreate on recreation.
        mapPresenter.onSaveInstanceState(bundle);
    }
}
