/*
 * Lifecycle hooks a map backend receives from its host (create, save state, resume, pause,
 * destroy), plus map type, no-fly-zone drawing and access to its view.
 */
package app.map.overlay;

import android.os.Bundle;
import android.view.View;

import app.ack.AckNoFlyNormal;

import app.state.ShapeType;

public interface MapLifecycle {
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void setMapMode(int type);

    void drawNoFlyZone(AckNoFlyNormal lastFence, ShapeType fenceType);

    View getMapView();

    void onResume();

    void onPause();

    void onDestroy();
}
