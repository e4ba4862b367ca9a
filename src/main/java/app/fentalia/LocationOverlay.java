/*
 * Draws the device's own GPS position, a flight icon, a home icon and a flown-path polyline on one
 * map layer, and moves the map camera to them. startTracking subscribes a listener to GPS updates,
 * and each fix goes through updateGpsLocation, which records the fix time, stores the position in
 * the static lastLocation, and creates or moves the location icon. The icons are created lazily on
 * first use and moved afterwards, so getters and rotate or center calls do nothing, or return
 * null, until the matching icon exists. stopTracking and onPause unsubscribe the same listener.
 */
package app.fentalia;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.briritor.app.x8p.R;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapAnimationKind;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapScene;
import com.microsoft.maps.MapView;

import app.util2.AppLog;

import app.core2.SyncTimestamp;
import app.map.shape.TerrainGeopoint;

public class LocationOverlay {
    private Context context;
    private LocationManager locationManager;
    private MapView mapView;
    private MapElementLayer iconLayer;
    private MapIcon locationIcon;
    private MapIcon flightIcon;
    private MapIcon homeIcon;
    /**
     * Static, so every instance shares it; it holds the most recent non-null fix and stays null
     * until the first one arrives.
     */
    public   static TerrainGeopoint lastLocation;
    private float accuracy;
    /**
     * Read only when the location icon is first created, so turning it off later does not stop the
     * map from centering on that first fix.
     */
    private boolean followEnabled = true;

    /**
     * Kept in a field so stopGps can remove the same listener instance that startGps registered.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateGpsLocation(location);
        }
    };

    /**
     * Adds its own element layer to the map, so icons drawn here sit apart from other layers on
     * the same view.
     */
    public LocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;

        iconLayer = new MapElementLayer();
        mapView.getLayers().add(iconLayer);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Ignores a null fix before any state changes, which matters because startGps passes
     * getLastKnownLocation straight in and that may be null. The first fix builds the icon and, if
     * following is on, centers the map at zoom 17; later fixes only move the icon and leave the
     * camera alone.
     */
    private void updateGpsLocation(Location location) {
        AppLog.info("zero","setGpsLocationInfo: "+location);

        if (location == null) return;
        SyncTimestamp.getInstance().setTimestamp(location.getTime());
        lastLocation = new TerrainGeopoint(new Geoposition(location.getLatitude(), location.getLongitude(), location.getAltitude()));
        accuracy = location.getAccuracy();

        if (locationIcon == null) {
            locationIcon = new MapIcon();
            Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.location_map);
            locationIcon.setImage(new MapImage(bitmap));
            locationIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            iconLayer.getElements().add(locationIcon);

            locationIcon.setLocation(lastLocation);

            if (followEnabled) {
                mapView.setScene(MapScene.createFromLocationAndZoomLevel(lastLocation, 17), MapAnimationKind.NONE);
            }
        } else {
            moveLocationIcon(lastLocation);
        }
    }

    /**
     * Moves the icon only when TerrainGeopoint.equals reports a different position, which avoids
     * redundant setLocation calls for repeated fixes.
     */
    private void moveLocationIcon(TerrainGeopoint location) {
        if (locationIcon == null) return;

        TerrainGeopoint currentPos = new TerrainGeopoint(locationIcon.getLocation());
        if (!currentPos.equals(location)) {
            locationIcon.setLocation(location);
        }
    }

    /**
     * start GPS positioning
     */
    private void startGps() {
        // Returns without subscribing when the GPS provider is off, so no updates arrive until
        // startTracking is called again.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AppLog.info("zero","用户关闭定位服务");
            return;
        }

        // Continues only if fine permission is granted, which the GPS provider requires.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Asks for updates at least 2000 ms and 1 m apart, then applies the cached last fix at
        // once so the icon can appear before the first new update.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1, locationListener);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null){
            AppLog.debug("zero","位置信息为空");
        }

        updateGpsLocation(location);
    }

    /**
     * Used by both stopTracking and onPause; it removes only the listener and leaves every icon on
     * the map.
     */
    private void stopGps() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * On the first call this creates the flight icon from a fixed drawable; later calls move it
     * only if latitude or longitude changed, so an altitude-only change is ignored.
     */
    public void showFlightIcon(TerrainGeopoint location) {
        if (flightIcon == null) {
            flightIcon = new MapIcon();
            Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_fly_handpiece_location);
            flightIcon.setImage(new MapImage(bitmap));
            flightIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            iconLayer.getElements().add(flightIcon);
            flightIcon.setLocation(location);
        } else {
            Geopoint position = new TerrainGeopoint(flightIcon.getLocation());
            if (position.getPosition().getLatitude() != location.getPosition().getLatitude()
                    || position.getPosition().getLongitude() != location.getPosition().getLongitude()) {
                flightIcon.setLocation(location);
            }
        }
    }
    /**
     * The resource id is decoded only when the flight icon does not exist yet; an existing icon
     * keeps its first image and is only moved.
     */
    public void showFlightIconWithResource(TerrainGeopoint location,int resid) {
        if (flightIcon == null) {
            flightIcon = new MapIcon();
            Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(), resid);
            flightIcon.setImage(new MapImage(bitmap));
            flightIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            iconLayer.getElements().add(flightIcon);
            flightIcon.setLocation(location);
        } else {
            Geopoint position = new TerrainGeopoint(flightIcon.getLocation());
            if (position.getPosition().getLatitude() != location.getPosition().getLatitude()
                    || position.getPosition().getLongitude() != location.getPosition().getLongitude()) {
                flightIcon.setLocation(location);
            }
        }
    }

    /**
     * The bottom-center anchor puts the point of the image on the home location. Only the first
     * placement recenters the map at zoom 17; later moves leave the camera where it is.
     */
    public void showHomeIcon(TerrainGeopoint location) {
        if (homeIcon == null) {
            homeIcon = new MapIcon();
            Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.home_point);
            homeIcon.setImage(new MapImage(bitmap));
            homeIcon.setNormalizedAnchorPoint(new PointF(0.5f, 1.0f));
            iconLayer.getElements().add(homeIcon);
            homeIcon.setLocation(location);
            mapView.setScene(MapScene.createFromLocationAndZoomLevel(location, 17), MapAnimationKind.NONE);
        } else {
            Geopoint position = new TerrainGeopoint(homeIcon.getLocation());
            if (position.getPosition().getLatitude() != location.getPosition().getLatitude()
                    || position.getPosition().getLongitude() != location.getPosition().getLongitude()) {
                homeIcon.setLocation(location);
            }
        }
    }

    /**
     * Centers on the icon's current position, not on lastLocation, and does nothing before the
     * first fix.
     */
    public void centerOnLocation() {
        if (locationIcon == null) return;
        TerrainGeopoint position = new TerrainGeopoint(locationIcon.getLocation());
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(position, 17), MapAnimationKind.NONE);
    }

    /**
     * The branch depends on whether rotation plus map heading passes 360. For rotation 100 and
     * heading 300, the sum of 400 takes the first branch and gives -100 + 300 - 180 + 90 = 110;
     * for rotation 10 and heading 20, the second branch gives -10 + 20 + 180 + 90 = 280.
     */
    public void rotateLocationIcon(float rotation) {
        if (locationIcon == null) return;

        float currentRotation = (float) mapView.getHeading();
        if (rotation + currentRotation > 360) {
            locationIcon.setRotation(-rotation + currentRotation - 180 + 90);
        } else {
            locationIcon.setRotation(-rotation + currentRotation + 180 + 90);
        }
    }

    /**
     * Offsets the given rotation by the camera heading, so the icon keeps its direction as the map
     * turns.
     */
    public void rotateFlightIcon(float rotation) {
        if (flightIcon == null) return;
        float currentRotation = (float) mapView.getMapCamera().getHeading();
        flightIcon.setRotation(-rotation + currentRotation);
    }

    /**
     * Removes only the flight and home icons; the GPS location icon and the track line stay on the
     * layer.
     */
    public void clearIcons() {
        if (flightIcon != null) {
            iconLayer.getElements().remove(flightIcon);
            flightIcon = null;
        }
        if (homeIcon != null) {
            iconLayer.getElements().remove(homeIcon);
            homeIcon = null;
        }
    }

    public void setFollowEnabled(boolean enabled) {
        this.followEnabled = enabled;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * Returns a new TerrainGeopoint built from the icon's location, or null before showFlightIcon
     * has run.
     */
    public TerrainGeopoint getFlightLocation() {
        if (flightIcon == null) return null;
        return new TerrainGeopoint(flightIcon.getLocation());
    }
    /**
     * The array is ordered latitude first, then longitude.
     */
    public double[] getFlightLatLng() {
        if (flightIcon == null) return null;
        Geopoint geopoint = flightIcon.getLocation();
        return new double[] {geopoint.getPosition().getLatitude(), geopoint.getPosition().getLongitude()};
    }
    public TerrainGeopoint getHomeLocation() {
        if (homeIcon == null) return null;
        return new TerrainGeopoint(homeIcon.getLocation());
    }

    public TerrainGeopoint getLocation() {
        if (locationIcon == null) return null;
        return new TerrainGeopoint(locationIcon.getLocation());
    }

    /**
     * Unlike centerOnLocation and moveTo, this keeps the current zoom level and only shifts the
     * center.
     */
    public void centerOnFlight() {
        TerrainGeopoint location = getFlightLocation();
        if (location == null) return;
        double zoomLevel = mapView.getZoomLevel();
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(location, zoomLevel), MapAnimationKind.NONE);
    }

    /**
     * Builds a plain Geopoint with no altitude and always uses zoom 17.
     */
    public void moveTo(double latitude, double longitude) {
        Geopoint location = new Geopoint(latitude, longitude);
        mapView.setScene(MapScene.createFromLocationAndZoomLevel(location, 17), MapAnimationKind.NONE);
    }

    public void stopTracking() {
        stopGps();
    }

    public void onPause() {
        stopGps();
    }

    public void startTracking() {
        startGps();
    }

    /**
     * Grows by one point per addTrackPoint call and is never trimmed here.
     */
    private final java.util.List<com.microsoft.maps.Geoposition> trackPoints = new java.util.ArrayList<>();
    private com.microsoft.maps.MapPolyline trackLine;

    /** Extends the flown path drawn on the icon layer by one point. */
    public void addTrackPoint(com.microsoft.maps.Geoposition position) {
        // The polyline is created and added to the layer only once; later calls just replace its
        // path.
        trackPoints.add(position);
        if (trackLine == null) {
            trackLine = new com.microsoft.maps.MapPolyline();
            trackLine.setStrokeColor(0xFFF5A623);
            trackLine.setStrokeWidth(6);
            iconLayer.getElements().add(trackLine);
        }
        // Sets the path from a new list holding every point so far, so each call redraws the whole
        // track.
        trackLine.setPath(new com.microsoft.maps.Geopath(new java.util.ArrayList<>(trackPoints)));
    }
}
