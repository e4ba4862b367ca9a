package app.map.overlay;

/**
 * Camera control implemented per map library. Positions are passed as separate latitude and
 * longitude doubles.
 */
public abstract class AbstractMapCamera extends AbstractMapStyle{

    public abstract void moveCamera(double lat, double lng, float zoom, float bearing);

    public abstract void animateCamera(boolean clockwise, double lat1, double lng1, double lat2, double lng2, float zoom, float bearing, boolean reverse);

    public abstract void setCenter(double lat,double lng);

    public abstract void panTo(double lat, double lng, float dir);

    public abstract void rotateTo(double lat, double lng, float bearing);

    public abstract void zoomIn();

    public abstract void zoomOut();

    public abstract float measureDistance(double lat1, double lng1, double lat2, double lng2);

    /**
     * The orbit overlays draw no route line of their own, so the line calls of the style change
     * nothing here.
     */
    @Override
    public void setStrokeWidth(float width) {
    }

    @Override
    public void showLine() {
    }

    @Override
    public void clearLine() {
    }
}
