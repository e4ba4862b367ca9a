/*
 * Contract a map implementation offers its host: its Android View, no-fly zone drawing by shape, a
 * view mode, and the lifecycle and state-saving calls the host forwards.
 */
package app.map.overlay2;

import android.os.Bundle;
import android.view.View;

import app.ack.AckNoFlyNormal;
import app.state.ShapeType;

public interface MapViewDelegate {

    View getView();

    void drawNoFlyZone(AckNoFlyNormal zone, ShapeType shape);

    void onCreate(Bundle savedInstanceState);


    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onPause();

    void onDestroy();

    void setViewMode(int viewMode);
}
