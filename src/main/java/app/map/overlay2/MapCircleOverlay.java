package app.map.overlay2;

public abstract class MapCircleOverlay extends MapOverlayStyle {

    /**
     * The radius is a float here but a double in drawArea, so convert explicitly when passing one
     * to the other.
     */
    public abstract void drawCircle(double lat, double lng, float radius, float zIndex);

    public abstract void drawArea(boolean isNoFlyZone, double lat, double lng, double altitude, double radius, float zIndex, float rotateAngle, boolean isZoning);

    public abstract void clearCircle();

    public abstract void hideCircle();

    /**
     * Metres between two points, each given longitude first (as the overlays and their callers
     * pass them).
     */
    public abstract float measureDistance(double startLng, double startLat, double endLng, double endLat);

    public abstract void setCircleRadius(double lat, double lng, float radius);

    public abstract void setCircleCenter(double lat, double lng, float radius);

    public abstract void moveCircle(double lat, double lng);

    /**
     * The circle overlays draw no route line of their own, so these style calls change nothing
     * here.
     */
    @Override
    public void applyStyle() {
    }

    @Override
    public void refreshStyle() {
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
    }

    /**
     * While the point-to-point page takes taps, the map's taps go to its target (WGS-84); null
     * stops them. An overlay whose map gives it no taps leaves this as is.
     */
    public void setTapTarget(MapTrackHelper target) {
    }
}
