// Stand-in for Microsoft Maps' MapView: a plain FrameLayout with layers, a camera (centre, zoom, heading) over
// the shared stand-in projection, tap and camera listeners, and a capture that hands back a blank bitmap of
// the view's size. Nothing is drawn; lifecycle calls do nothing.
package com.microsoft.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import mapstandin.Viewport;

public class MapView extends FrameLayout {
    private final Viewport viewport = new Viewport();
    private final MapLayers layers = new MapLayers();
    private final MapUserInterfaceOptions userInterfaceOptions = new MapUserInterfaceOptions();
    private final List<OnMapTappedListener> tappedListeners = new ArrayList<>();
    private final List<OnMapCameraChangedListener> cameraChangedListeners = new ArrayList<>();
    private MapStyleSheet mapStyleSheet = MapStyleSheets.roadLight();
    private boolean buildingsVisible = true;
    private String credentialsKey;

    /**
     * The render mode is ignored; the real MapView uses it to choose raster or vector rendering.
     */
    public MapView(Context context, MapRenderMode renderMode) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewport.setSize(w, h);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The key is only stored and never checked, whereas the real MapView uses it to authenticate
     * with the map service.
     */
    public void setCredentialsKey(String key) {
        credentialsKey = key;
    }

    public String getCredentialsKey() {
        return credentialsKey;
    }

    public MapLayers getLayers() {
        return layers;
    }

    public MapUserInterfaceOptions getUserInterfaceOptions() {
        return userInterfaceOptions;
    }

    public void setMapStyleSheet(MapStyleSheet styleSheet) {
        mapStyleSheet = styleSheet;
    }

    public MapStyleSheet getMapStyleSheet() {
        return mapStyleSheet;
    }

    public void setBuildingsVisible(boolean visible) {
        buildingsVisible = visible;
    }

    public boolean isBuildingsVisible() {
        return buildingsVisible;
    }

    /**
     * The animation kind is ignored and the view jumps at once; the real MapView animates the move
     * as that kind asks.
     */
    public void setScene(MapScene scene, MapAnimationKind animationKind) {
        Geoposition p = scene.getLocation().getPosition();
        viewport.moveTo(p.getLatitude(), p.getLongitude(), (float) scene.getZoomLevel());
        fireCameraChanged();
    }

    public void rotateTo(double heading) {
        viewport.setBearing((float) heading);
        fireCameraChanged();
    }

    public Geopoint getCenter() {
        return new Geopoint(viewport.getCenterLat(), viewport.getCenterLng());
    }

    public double getZoomLevel() {
        return viewport.getZoom();
    }

    public double getHeading() {
        return viewport.getBearing();
    }

    public MapCamera getMapCamera() {
        return new MapCamera(getCenter(), viewport.getBearing());
    }

    public GeoboundingBox getBounds() {
        Geoposition nw = getLocationFromOffset(new Point(0, 0)).getPosition();
        Geoposition se = getLocationFromOffset(new Point(viewport.getWidth(), viewport.getHeight())).getPosition();
        return new GeoboundingBox(nw, se);
    }

    public Point getOffsetFromLocation(Geopoint location) {
        Geoposition p = location.getPosition();
        double[] s = viewport.toScreen(p.getLatitude(), p.getLongitude());
        return new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
    }

    public Geopoint getLocationFromOffset(Point offset) {
        double[] c = viewport.fromScreen(offset.x, offset.y);
        return new Geopoint(c[0], c[1]);
    }

    public void addOnMapTappedListener(OnMapTappedListener listener) {
        tappedListeners.add(listener);
    }

    public void removeOnMapTappedListener(OnMapTappedListener listener) {
        tappedListeners.remove(listener);
    }

    public List<OnMapTappedListener> getOnMapTappedListeners() {
        return new ArrayList<>(tappedListeners);
    }

    public void addOnMapCameraChangedListener(OnMapCameraChangedListener listener) {
        cameraChangedListeners.add(listener);
    }

    private void fireCameraChanged() {
        MapCameraChangedEventArgs args = new MapCameraChangedEventArgs(getMapCamera());
        for (OnMapCameraChangedListener l : new ArrayList<>(cameraChangedListeners)) {
            l.onMapCameraChanged(args);
        }
    }

    public void beginCaptureImage(CaptureScreenShotListener listener) {
        listener.onCaptureScreenShotCompleted(
                Bitmap.createBitmap(viewport.getWidth(), viewport.getHeight(), Bitmap.Config.ARGB_8888));
    }
}
