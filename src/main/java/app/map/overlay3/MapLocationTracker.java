/*
 * Tracks the phone's own position through the fused location provider and keeps markers on a
 * GoogleMap in step with it, alongside markers for a handpiece and a home point and a flight-path
 * polyline. startTracking connects the GoogleApiClient, and onConnected then asks for
 * high-accuracy fixes once a second, delivered back to this same object. The first fix creates the
 * current-position marker and may centre the camera. Each later fix goes through applyLocation,
 * which moves that marker, copies the fix into the PressureGpsInfo singleton and, while
 * ReturnHomeManager.message is empty, starts a background reverse geocode guarded by geocodeState.
 * stopTracking unregisters and disconnects.
 */
package app.map.overlay3;

import app.geo.BoundedList;
import com.google.android.gms.maps.model.PolylineOptions;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.briritor.app.x8d.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import x8.display.PressureGpsInfo;

import java.io.IOException;
import java.util.List;

import app.map.ReturnHomeManager;

import app.util2.ThreadUtils;

import app.core2.SyncTimestamp;

/**
 * Serves as its own location callback and connection listener, so the same instance is passed to
 * both requestLocationUpdates and removeLocationUpdates, and stopping updates depends on that
 * identity.
 */
public class MapLocationTracker extends LocationCallback
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleMap map;
    private Context context;
    // ===============================
    // Google location client
    // ===============================
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    // ===============================
    // Map objects
    // ===============================
    private Marker currentMarker;
    private Marker handpieceMarker;
    private Marker homeMarker;
    // ===============================
    // Runtime state
    // ===============================

    private boolean followCamera = true;
    private Polyline pathPolyline;
    /**
     * Holds the points for pathPolyline. Its getItems list is pushed to the polyline after every
     * add, and it is emptied only through clearPathPolyline.
     */
    private final BoundedList<LatLng> pathPoints = new BoundedList<>();
    /**
     * Horizontal accuracy of the last fix handled by applyLocation. It stays 0 until a second fix
     * arrives, because the first fix only creates the marker.
     */
    private float accuracy;
    /**
     * Written in this class only by the fix that creates currentMarker, so later fixes leave it at
     * that first position.
     */
    public static LatLng lastPosition;

    /**
     * 0 means no reverse geocode is pending and 1 means one has been handed to
     * ThreadUtils.execute2. reverseGeocode resets it to 0 whether the lookup succeeded or not.
     */
    private int geocodeState = 0;
    // ===============================
    // Constructor
    // ===============================
    @SuppressLint("RestrictedApi")
    public MapLocationTracker(GoogleMap map, Context context) {

        this.map = map;
        this.context = context;

        buildApiClient();

        MarkerOptions options = new MarkerOptions();

        options.title("Current Position");
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map));

        // The same 1000 ms value for the normal and the fastest interval gives a steady one-second
        // rate. These settings take effect only when requestLocationUpdates runs after connection.
        locationRequest = new LocationRequest();

        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Does nothing while currentMarker is null. onLocationResult calls this path only after the
     * marker exists.
     */
    private void updateCurrentMarker(Location location) {
        LatLng currenLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        Log.i("\u4f4d\u7f6e","latLng="+currenLatLng);
        if (currentMarker != null) {
            currentMarker.setPosition(currenLatLng);
        }
    }

    private synchronized void buildApiClient() {

        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Runs on the worker thread started by geocodeIfNeeded, because Geocoder.getFromLocation
     * blocks. An IOException leaves addresses null and the message empty, so the next fix tries
     * again.
     */
    private void reverseGeocode(Location location) {

        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (addresses != null && addresses.size() > 0) {
            // Only one result is requested, so this loop stores that single address's locality.
            for (int i = 0; i < addresses.size(); i++) {
                ReturnHomeManager.message = addresses.get(i).getLocality();
            }
        }

        geocodeState = 0;
    }

    /**
     * Looks up a place name only while ReturnHomeManager.message is empty. Once any non-empty text
     * is stored there, from here or from elsewhere, fixes stop triggering lookups.
     */
    private void geocodeIfNeeded(Location location) {

        if (ReturnHomeManager.message == null){
            // A null message is turned into "" so the equals check below cannot throw and a
            // missing name counts as empty.
            ReturnHomeManager.message = "";
        }


        if (!ReturnHomeManager.message.equals("")) return;

        if (geocodeState == 0) {
            // The flag is set before the task is submitted so that fixes arriving while the lookup
            // runs do not start a second one.
            geocodeState = 1;
            ThreadUtils.execute2(new Runnable() {
                @Override
                public void run() {
                    reverseGeocode(location);
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {

        // Registers this object as the callback, so fixes arrive in onLocationResult and
        // availability changes in onLocationAvailability. It needs a connected client, which
        // startUpdatesIfConnected checks.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                apiClient,
                locationRequest,
                this,
                null
        );

    }

    private void applyLocation(Location location) {

        updateCurrentMarker(location);

        // Every field of the fix is copied to the shared PressureGpsInfo instance before
        // setHasLocation(true), so a reader that sees the flag also finds the values.
        float verticalAccuracy = location.getVerticalAccuracyMeters();

        PressureGpsInfo.getInstance().setLongitude(location.getLongitude());
        PressureGpsInfo.getInstance().setLatitude(location.getLatitude());
        PressureGpsInfo.getInstance().setAltitude(location.getAltitude());
        PressureGpsInfo.getInstance().setHorizontalAccuracy(location.getAccuracy());
        PressureGpsInfo.getInstance().setVerticalAccuracy(verticalAccuracy);
        PressureGpsInfo.getInstance().setSpeed(location.getSpeed());
        PressureGpsInfo.getInstance().setBearing(location.getBearing());
        PressureGpsInfo.getInstance().setHasLocation(true);

        accuracy = location.getAccuracy();

        geocodeIfNeeded(location);
    }

    @SuppressLint("MissingPermission")
    private void startUpdatesIfConnected() {

        if (apiClient.isConnected()) {
            requestLocationUpdates();
        }

    }
    // ===============================
    // Public API
    // ===============================

    public void setHandpieceMarker(LatLng position) {

        // Creates the marker on the first call and only moves it afterwards, so the icon set at
        // creation stays for the marker's lifetime.
        if (handpieceMarker == null) {

            handpieceMarker = map.addMarker(
                    new MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fly_handpiece_location))
                            .anchor(0.5f, 0.5f)
            );

        } else {

            handpieceMarker.setPosition(position);
        }

    }

    /**
     * resId is used only when the marker is first created. Later calls, including calls after
     * setHandpieceMarker created the marker, just move it.
     */
    public void setHandpieceMarkerIcon(LatLng position,int resId) {

        if (handpieceMarker == null) {

            handpieceMarker = map.addMarker(
                    new MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromResource(resId))
                            .anchor(0.5f, 0.5f)
            );

        } else {

            handpieceMarker.setPosition(position);
        }

    }

    public void notifyPosition(double lat,double lng) {

    }

    public void setHomeMarker(LatLng position) {

        if (homeMarker == null) {

            // The anchor (0.5, 1.0) puts the bottom centre of the home icon on the position,
            // whereas the other markers here are centred.
            homeMarker = map.addMarker(
                    new MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_point))
                            .anchor(0.5f, 1.0f)
            );

        } else {

            homeMarker.setPosition(position);

        }

    }

    public void moveCameraToCurrent() {

        if (currentMarker != null) {

            LatLng position = currentMarker.getPosition();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position,17.0f));

        }

    }

    /**
     * The rotation is taken relative to the camera, so the camera bearing is subtracted. For
     * example, heading -30 becomes 330, and with the camera at bearing 90 the marker is rotated by
     * 240.
     */
    public void rotateHandpieceMarker(float heading) {

        if(heading<0){
            heading+=360;
        }

        float bearing = map.getCameraPosition().bearing;
        handpieceMarker.setRotation(heading - bearing);

    }

    public void clearPathPolyline() {

        // The points are cleared only when a polyline exists. addPathPoint always creates the
        // polyline on its first point, so the two stay in step.
        if (pathPolyline != null) {

            pathPolyline.remove();
            pathPolyline = null;
            pathPoints.clear();

        }

    }

    /**
     * currentMarker is left in place, so location fixes keep moving it. The handpiece and home
     * markers are recreated by their setters on the next call.
     */
    public void clearMarkers() {

        if (handpieceMarker != null) {

            handpieceMarker.remove();
            handpieceMarker = null;

        }

        if (homeMarker != null) {

            homeMarker.remove();
            homeMarker = null;

        }

        clearPathPolyline();
    }

    public void resetTracking() {

    }

    /**
     * Read only when the first fix creates currentMarker, so changing it later does not move the
     * camera.
     */
    public void setFollowCamera(boolean state) {
        this.followCamera = state;
    }

    public float getAccuracy() {
        return accuracy;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {

        startUpdatesIfConnected();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        Log.i("\u4f4d\u7f6e", "onLocationAvailability: isLocationAvailable =  "+availability.isLocationAvailable());
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Passes the fix time (milliseconds since the epoch, per Location.getTime) to
        // SyncTimestamp before the marker is handled.
        SyncTimestamp.getInstance().setTimestamp(locationResult.getLastLocation().getTime());
        // The first fix creates the marker and skips applyLocation, so PressureGpsInfo, accuracy
        // and the geocoding see fixes only from the second one on.
        if (currentMarker==null){
            if (locationResult.getLastLocation()!=null){
                lastPosition=new LatLng(locationResult.getLastLocation().getLatitude(),locationResult.getLastLocation().getLongitude());
                currentMarker = map.addMarker(new MarkerOptions()
                        .position(lastPosition)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map))
                        .anchor(0.5f, 0.5f));
                if (followCamera) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPosition,17.0f));
                }
            }
        }else {

            applyLocation(locationResult.getLastLocation());
        }

    }

    public LatLng getHandpiecePosition() {

        if (handpieceMarker != null) {

            return handpieceMarker.getPosition();

        }

        return null;
    }

    /**
     * Returns the position as a two-element array in latitude-then-longitude order, or null when
     * no handpiece marker exists.
     */
    public double[] getHandpieceCoordinates(){
        if (handpieceMarker != null) {
            LatLng position = handpieceMarker.getPosition();
            return new double[]{position.latitude,position.longitude};
        }

        return null;

    }

    public LatLng getHomePosition() {

        if (homeMarker != null) {

            return homeMarker.getPosition();

        }

        return null;
    }

    public LatLng getCurrentPosition() {

        if (currentMarker != null) {
            return currentMarker.getPosition();

        }

        return null;
    }

    public void moveCameraToHandpiece() {

        LatLng pos = getHandpiecePosition();

        if (pos == null) return;

        // Keeps the current zoom, unlike moveCameraToCurrent, which always sets zoom to 17.
        float zoom = map.getCameraPosition().zoom;

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));

    }

    public void rotateCurrentMarker(float bearing) {

        if (currentMarker == null) return;

        // Adds a fixed 90-degree offset to the bearing. For example, bearing 0 rotates the icon by
        // 90.
        currentMarker.setRotation(bearing + 90);

    }

    /**
     * An unconnected client is connected, and onConnected then requests the updates. A client that
     * is already connected requests them directly.
     */
    public void startTracking() {

        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }else {
            startUpdatesIfConnected();
        }

    }

    public void stopTracking() {

        if (apiClient == null) return;

        // Only a connected client is unregistered and disconnected. startTracking can connect it
        // again later.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }

    }

    /** Adds a drone position (map frame) to the flight path; the path keeps the latest points. */
    public void addPathPoint(LatLng position) {
        pathPoints.add(position);
        List<LatLng> points = pathPoints.getItems();
        if (pathPolyline == null) {
            // The polyline is created from the full point list on the first add. Later adds
            // replace its points with the current list instead of creating new polylines.
            pathPolyline = map.addPolyline(new PolylineOptions().addAll(points).color(0xFF00C853).width(4f));
        } else {
            pathPolyline.setPoints(points);
        }
    }
}
