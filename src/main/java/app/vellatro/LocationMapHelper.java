/*
 * Tracks the phone's position with the fused location API and draws it on a GoogleMap, along with
 * markers for the aircraft and home point and a polyline for the flown path. The constructor
 * builds the GoogleApiClient and a one-second high-accuracy request. connectClient connects the
 * client, and onConnected starts updates. The first onLocationResult creates the phone marker;
 * later ones move it and copy the fix into the PressureGpsInfo singleton. While the shared
 * ReturnHomeManager.message is empty, a background reverse geocode fills it with the locality
 * name. disconnectClient removes the updates and disconnects the client.
 */
package app.vellatro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import x8.display.PressureGpsInfo;

import com.briritor.app.x8p.R;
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

import app.agps.ReturnHomeManager;

import java.io.IOException;
import java.util.List;

import app.util2.ThreadUtils;

import app.core2.SyncTimestamp;

public class LocationMapHelper extends LocationCallback implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static and public, and written only when the phone marker is first created; later fixes do
     * not update it.
     */
    public static LatLng lastPosition;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Context context;
    private GoogleMap map;


    private Marker myMarker;
    private Marker homeMarker;
    private Marker flyMarker;
    private Polyline trackLine;
    /**
     * Horizontal accuracy in meters of the last fix passed to handleLocationUpdate. The very first
     * fix does not set it.
     */
    private float accuracy;


    /**
     * When true, the first fix moves the camera to the phone at zoom 17. Later fixes never move
     * the camera.
     */
    private boolean followCamera = true;
    /**
     * 0 when no geocode is pending, 1 while one is queued or running. reverseGeocode sets it back
     * to 0.
     */
    private int geocodeState = 0;
    @SuppressLint("RestrictedApi")
    public LocationMapHelper(GoogleMap gmap, Context ctx) {


        this.map = gmap;
        this.context = ctx;

        buildApiClient();


        MarkerOptions mo = new MarkerOptions()
                .title("Current Position");

        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map));


         // Asks for a fix about every second and accepts none faster than that.
         locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Only moves an existing marker; the marker itself is created in onLocationResult.
     */
    private void updateMarkerPosition(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        Log.i("位置","latLng="+latLng);

        if (myMarker != null) myMarker.setPosition(latLng);
    }



    /**
     * Registers this object for both connection callbacks, so onConnected can start location
     * updates once the client connects.
     */
    private synchronized void buildApiClient() {

        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    /**
     * Runs on a worker thread started by requestGeocodeIfNeeded and asks for at most one address.
     * An IOException leaves res null, so the message stays empty. Because geocodeState is reset in
     * every case, the next fix tries again.
     */
    private void reverseGeocode(Location location) {
        Geocoder geo = new Geocoder(context);

        List<Address> res = null;
        try {
            res = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (res != null && res.size() > 0) {
            for (int i = 0; i < res.size(); i++) {
                Address address = res.get(i);
                // A null locality is turned back into an empty string on the next fix, which
                // triggers another attempt.
                ReturnHomeManager.message = address.getLocality();
            }
        }
        geocodeState = 0;
    }
    /**
     * Does nothing once ReturnHomeManager.message holds text. A null message is first normalized
     * to the empty string.
     */
    private void requestGeocodeIfNeeded(Location location) {
        if (ReturnHomeManager.message == null)
            ReturnHomeManager.message = "";

        if (!ReturnHomeManager.message.equals(""))
            return;



        // The switch from 0 to 1 keeps a new geocode from being queued while one is still pending.
        if (geocodeState == 0) {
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
    private void startLocationUpdates() {
        // Results arrive in this object's onLocationResult. The null looper makes the callbacks
        // run on the calling thread's looper.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this, null);
    }
    private void handleLocationUpdate(Location location) {
        updateMarkerPosition(location);

        // getVerticalAccuracyMeters needs API level 26 or higher.
        float vAcc = location.getVerticalAccuracyMeters();

        // Publishes the fix to the PressureGpsInfo singleton. setHasLocation(true) is set only
        // after all the values.
        PressureGpsInfo.getInstance().setLongitude(location.getLongitude());
        PressureGpsInfo.getInstance().setLatitude(location.getLatitude());
        PressureGpsInfo.getInstance().setAltitude(location.getAltitude());
        PressureGpsInfo.getInstance().setHorizontalAccuracy(location.getAccuracy());
        PressureGpsInfo.getInstance().setVerticalAccuracy(vAcc);
        PressureGpsInfo.getInstance().setSpeed(location.getSpeed());
        PressureGpsInfo.getInstance().setBearing(location.getBearing());
        PressureGpsInfo.getInstance().setHasLocation(true);

        accuracy = location.getAccuracy();

        requestGeocodeIfNeeded(location);
    }

    /**
     * connectClient uses this when the client is already connected, so updates never start on a
     * disconnected client.
     */
    @SuppressLint("MissingPermission")
    private void startUpdatesIfConnected() {
        if (apiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * Creates the aircraft marker on the first call and only moves it afterwards.
     */
    public void setFlyPosition(LatLng pos) {

        if (flyMarker == null) {
            flyMarker = map.addMarker(new MarkerOptions()
                    .position(pos)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_fly_handpiece_location))
                    .anchor(0.5f, 0.5f));
        } else {

            flyMarker.setPosition(pos);
        }
    }
    public void onMapCoordinates(double lat, double lng) {
    }
    public void setHomePosition(LatLng pos) {

        // Anchor (0.5, 1.0) puts the icon's bottom center on the position, unlike the centered
        // anchor of the aircraft marker.
        if (homeMarker == null) {
            homeMarker = map.addMarker(new MarkerOptions()
                    .position(pos)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_point))
                    .anchor(0.5f, 1.0f));
        } else {
            homeMarker.setPosition(pos);
        }
    }

    /**
     * Zoom 17 is the same level used for the first fix in onLocationResult.
     */
    public void moveCameraToMe() {
        if (myMarker == null)
            return;



        LatLng pos = myMarker.getPosition();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17));
    }

    /**
     * The icon resource applies only when the marker is first created. Later calls move the marker
     * but keep its original icon.
     */
    public void setFlyMarker(LatLng pos, int mResIdd) {
        if (flyMarker == null) {
            flyMarker = map.addMarker(new MarkerOptions()
                    .position(pos)
                    .icon(BitmapDescriptorFactory.fromResource(mResIdd))
                    .anchor(0.5f, 0.5f));
        } else {
            flyMarker.setPosition(pos);
        }
    } //设置飞机位置

    /**
     * Turns the aircraft heading into a marker rotation relative to the camera bearing. For
     * example, -30 becomes 330, and with a camera bearing of 30 the rotation is 300. flyMarker
     * must already exist.
     */
    public void setFlyHeading(float heading) {
        float norm = heading < 0 ? heading + 360f : heading;
        float camb = map.getCameraPosition().bearing;
        flyMarker.setRotation(norm - camb);
    }

    public void clearTrack() {
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
    }


    /**
     * Removes the aircraft marker, the home marker and the track, but leaves the phone marker in
     * place.
     */
    public void clearMarkers() {
        if (flyMarker != null) {
            flyMarker.remove();
            flyMarker = null;
        }
        if (homeMarker != null) {
            homeMarker.remove();
            homeMarker = null;
        }
        clearTrack();
    }

    public void onIdle() {


    }
    public void setFollowCamera(boolean flag) {
        followCamera = flag;
    }


    public float getAccuracy() {
        return accuracy;
    }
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
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        Log.i("位置","onLocationAvailability: isLocationAvailable =  "+locationAvailability.isLocationAvailable());
    }
    @Override
    public void onLocationResult(LocationResult locationResult) {
        // The time of each result's last fix goes to SyncTimestamp before the marker is handled.
        SyncTimestamp.getInstance().setTimestamp(locationResult.getLastLocation().getTime());
        // The first result only creates the marker and records lastPosition. PressureGpsInfo and
        // the geocode are first updated on the next result.
        if (myMarker == null) {
            if (locationResult.getLastLocation() != null) {
                lastPosition=  new LatLng(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude());
                myMarker = map.addMarker(new MarkerOptions()
                        .position(lastPosition)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map))
                        .anchor(0.5f, 0.5f));
                if (followCamera) {

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPosition, 17));
                }
            }
        } else {
            handleLocationUpdate(locationResult.getLastLocation());
        }
    }


    public LatLng getFlyPosition() {
        if (flyMarker != null)
            return flyMarker.getPosition();
        else
            return null;
    }

    /**
     * Returns {latitude, longitude}, or null when no aircraft marker exists.
     */
    public double[] getFlyPositionArray() {
        if (flyMarker != null) {
            LatLng ll = flyMarker.getPosition();
            return new double[] { ll.latitude, ll.longitude };
        } else {
            return null;
        }
    }

    public LatLng getHomePosition() {
        if (homeMarker != null)
            return homeMarker.getPosition();
        else
            return null;
    }

    public LatLng getMyPosition() {
        if (myMarker != null)
            return myMarker.getPosition();
        else
            return null;
    }


    public void centerOnFly() {
        LatLng pos = getFlyPosition();
        if (pos == null)
            return;

        // Keeps the current zoom, unlike moveCameraToMe, which always uses 17.
        float zoom = map.getCameraPosition().zoom;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
    }

    public void setMyHeading(float heading) {
        if (myMarker == null)
            return;

        // Adds a fixed 90 degrees before rotating the phone marker, so a heading of 45 gives a
        // rotation of 135.
        heading += 90;

        myMarker.setRotation(heading);
    }

    /**
     * When the client is already connected, updates start at once instead of waiting for
     * onConnected.
     */
    public void connectClient() {
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        } else {
            startUpdatesIfConnected();
        }
    } //连接

    public void disconnectClient() {
        // Updates are removed before disconnecting, since the removal call needs a connected
        // client.
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    } //断开

    /**
     * Points of the current track. The list is reused across tracks and cleared when a new
     * polyline starts.
     */
    private final java.util.List<LatLng> trackPoints = new java.util.ArrayList<>();

    /** Extends the flown path (trackLine) by one point; clearTrack removes it. */
    public void addTrackPoint(LatLng pos) {
        // After clearTrack sets trackLine to null, the old points are dropped so the next line
        // starts fresh.
        if (trackLine == null) {
            trackPoints.clear();
        }
        trackPoints.add(pos);
        if (trackLine == null) {
            trackLine = map.addPolyline(new com.google.android.gms.maps.model.PolylineOptions()
                    .addAll(trackPoints).color(0xFFF5A623).width(6f));
        } else {
            // setPoints replaces the line's whole point list with the accumulated list, so each
            // call redraws the full path.
            trackLine.setPoints(trackPoints);
        }
    }
}
