// Shared by the three map SDK stand-ins (Google, AMap, Microsoft): the camera of a map that draws nothing,
// as Web-Mercator around a centre and zoom on a view of known size, so screen points and coordinates invert.
package mapstandin;

public final class Viewport {
    public static final int DEFAULT_WIDTH = 1080;
    public static final int DEFAULT_HEIGHT = 1920;
    private static final double TILE = 256.0;
    private static final double EARTH_RADIUS = 6371000.0;

    private double centerLat;
    private double centerLng;
    private float zoom = 3f;
    private float bearing;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;

    public double getCenterLat() {
        return centerLat;
    }

    public double getCenterLng() {
        return centerLng;
    }

    public float getZoom() {
        return zoom;
    }

    public float getBearing() {
        return bearing;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void moveTo(double lat, double lng, float zoom) {
        this.centerLat = lat;
        this.centerLng = lng;
        this.zoom = zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    /** Takes the size of the view once it is laid out; until then the default size stands. */
    public void setSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }
    }

    private double worldSize() {
        return TILE * Math.pow(2.0, zoom);
    }

    private static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** Screen point {x, y} of a coordinate. */
    public double[] toScreen(double lat, double lng) {
        double w = worldSize();
        double dx = (mercX(lng) - mercX(centerLng)) * w;
        double dy = (mercY(lat) - mercY(centerLat)) * w;
        double r = Math.toRadians(-bearing);
        double rx = dx * Math.cos(r) - dy * Math.sin(r);
        double ry = dx * Math.sin(r) + dy * Math.cos(r);
        return new double[]{width / 2.0 + rx, height / 2.0 + ry};
    }

    /** Coordinate {lat, lng} of a screen point. */
    public double[] fromScreen(double x, double y) {
        double w = worldSize();
        double rx = x - width / 2.0;
        double ry = y - height / 2.0;
        double r = Math.toRadians(bearing);
        double dx = rx * Math.cos(r) - ry * Math.sin(r);
        double dy = rx * Math.sin(r) + ry * Math.cos(r);
        double mx = mercX(centerLng) + dx / w;
        double my = mercY(centerLat) + dy / w;
        double lng = mx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new double[]{lat, lng};
    }

    /** Great-circle distance in metres (haversine on a sphere of mean Earth radius). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
