/*
 * Places one movable follow point on a Google map and keeps a dashed polyline from it to the
 * aircraft position that provider reports. The point is chosen by a map tap within 1000 meters of
 * home, or set directly from coordinates. Each placement goes through showPoint, which creates or
 * moves the marker, redraws the line through drawLine, stores the distance in the shared MapPoint
 * and notifies the PanelCallback. Taps are handled only after clearLine has registered this object
 * as the map's click listener, and hideLine unregisters it. Removal runs through clear, which also
 * asks the provider to clear its track.
 */
package app.vellatro;

import android.content.Context;
import android.widget.Toast;

import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.callbacks.PanelCallback;

import app.core2.DroneHub;
import app.format.UnitFormatter;
import geo.CoordinateConverter;
import app.image.GmsDistanceUtil;
import map.marker.MapMarkerFactory;
import map.model.MapPoint;
import app.map.overlay.AbstractMapStyle;
import app.map.overlay.AbstractMapTrack;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a single follow point on the map with a dashed line from it to the aircraft, and reports
 * that point to the PanelCallback. marker and pointData are set together in showPoint and
 * cleared together in clear, so a non-null marker means pointData is non-null.
 */
public class FollowPointOverlay extends AbstractMapTrack implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {
    /**
     * Set to true by showPoint and to false by pause or stop; refreshLine redraws the line only
     * while it is set.
     */
    boolean tracking;
    /**
     * Two-point buffer for the follow line, running from the marker to the aircraft; drawLine
     * rebuilds it on every call.
     */
    List<LatLng> path = new ArrayList<>();
    private Marker marker;
    private MapPoint pointData;
    private Context context;
    private GoogleMap map;
    private Circle circle;
    private Polyline line;
    /**
     * Supplies the home position that gates every placement, the aircraft position the line ends
     * at, and clearTrack for clear.
     */
    private LocationMapHelper provider;
    private PanelCallback listener;

    public FollowPointOverlay(Context context, GoogleMap map, LocationMapHelper provider) {
        this.context = context;
        this.map = map;
        this.provider=provider;
    }
    /**
     * Removes the marker, then runs clear, which drops the remaining overlays and pointData.
     */
    private void removeMarker() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        clear();
    }

    private void registerListeners() {
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);

    }

    /**
     * Detaches both map click handlers, so map taps no longer place points until clearLine runs
     * again.
     */
    @Override
    public void hideLine() {
        map.setOnMapClickListener(null);
        map.setOnMarkerClickListener(null);
    }

    /**
     * Stores the value as the point's altitude and rebuilds the marker icon, which shows altitude
     * and index; the selected flag picks one of the two follow-point drawables. Does nothing while
     * no marker exists.
     */
    @Override
    public void setStrokeWidth(float altitude) {
        if (marker == null) {
            return;
        }
        pointData.altitude = altitude;
        MapMarkerFactory markerFactory = new MapMarkerFactory();
        int resource = pointData.selected ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2;
        BitmapDescriptor bitmapDescriptor = markerFactory.createPointMarker(context, resource, pointData.altitude, pointData.index);
        marker.setIcon(bitmapDescriptor);

    }

    /**
     * Registers this object for map and marker clicks, which routes taps to handleMapClick through
     * onMapClick.
     */
    @Override
    public void clearLine() {
        this.registerListeners();
    }

    /**
     * Refreshes pointData.distance to the current marker-to-aircraft distance in meters; skipped
     * when no marker exists.
     */
    @Override
    public void start() {
        if (marker != null) {
            LatLng latLng = provider.getFlyPosition();
            float distance = (float) GmsDistanceUtil.distance(marker.getPosition(), latLng).getMeters();
            pointData.distance = distance;
        }
    }

    /**
     * Removes the point and all its overlays and stops line refreshes.
     */
    @Override
    public void pause() {
        removeMarker();
        tracking = false;
    }

    /**
     * Writes the marker's current position, which dragging can change, into pointData through
     * CoordinateConverter.toFLatLng before returning it. With no marker, pointData is null, so
     * null is returned.
     */
    @Override
    public MapPoint getCurrentPoint() {
        if (marker != null) {
            FLatLng fLatLng = CoordinateConverter.toFLatLng(marker.getPosition().latitude, marker.getPosition().longitude);
            pointData.longitude = fLatLng.longitude;
            pointData.latitude = fLatLng.latitude;
        }
        return pointData;
    }

    /**
     * Places the point with distance 0, then sets its altitude to the raw value divided by 10, so
     * 350 becomes 35.0. Ignored while the provider has no home position.
     */
    @Override
    public void addPoint(double latitude, double longitude, int rawAltitude) {
        if (provider.getHomePosition() != null) {
            showPoint(new LatLng(latitude, longitude), 0f, provider.getFlyPosition());
            setStrokeWidth(rawAltitude / 10.0f);
        }
    }

    @Override
    public void setTrackListener(PanelCallback previewController) {
        this.listener = previewController;
    }

    @Override
    public void stop() {
        tracking = false;
    }

    /**
     * A new marker gets a fresh MapPoint with altitude 5, or the rounded aircraft height when
     * airborne and above 5. A height of 12.4 gives 12, while 5.4 rounds to 5 and keeps the
     * default. Moving an existing marker keeps its MapPoint and altitude.
     */
    public void showPoint(LatLng latLng, float distance, LatLng flyLatLng) {
        if (marker == null) {
            pointData = new MapPoint();
            pointData.altitude = 5f;
            if (DroneHub.getInstance().getAircraft().isAirborne()) {
                int altitude = Math.round(DroneHub.getInstance().getAircraft().getHeight());
                if (altitude > 5) {
                    pointData.altitude = altitude;
                }
            }

            MapMarkerFactory markerFactory = new MapMarkerFactory();
            BitmapDescriptor bitmapDescriptor = markerFactory.createPointMarker(context, R.drawable.x8_img_ai_follow_point2, pointData.altitude, pointData.index);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
            markerOptions.anchor(0.5f, 0.9f).draggable(false);
            marker = map.addMarker(markerOptions);
            // The options set draggable to false, but this call leaves the marker draggable, so
            // getCurrentPoint reads back wherever the user dragged it.
            marker.setDraggable(true);
            // The tag ties the marker to its MapPoint.
            marker.setTag(pointData);
        } else {
            marker.setPosition(latLng);
        }
        drawLine(flyLatLng);
        pointData.distance = distance;
        if (listener != null) {
            listener.onPointSelectionChanged(true, pointData.altitude, pointData, false);
        }
        tracking = true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        handleMapClick(latLng);

    }

    /**
     * Returning true consumes marker taps, so the map shows no info window and does not move the
     * camera to the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

    public void updateLine(LatLng latLng) {
        drawLine(latLng);
    }

    /**
     * Redraws the line to the aircraft's latest position only while a point is tracked and its
     * line exists.
     */
    public void refreshLine() {
        if (tracking && line != null) {
            updateLine(provider.getFlyPosition());
        }
    }

    /**
     * Leaves tracking unchanged; refreshLine still stops, because line becomes null.
     */
    public void clear() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (line != null) {
            line.remove();
            line = null;
        }
        if (path != null) {
            path.clear();
        }
        pointData = null;
        provider.clearTrack();
    }


    /**
     * The radius is used only when the circle is first created; later calls just move its center.
     * Colors and width come from the inherited colorRed, colorTransparent and lineWidth.
     */
    public void drawCircle(double latitude, double longitude, double radius) {
        if (circle == null) {
            CircleOptions circleOptions = new CircleOptions().center(new LatLng(latitude, longitude)).radius(radius).strokeColor(colorRed).fillColor(colorTransparent).strokeWidth(lineWidth);
            circle = map.addCircle(circleOptions);
        } else {
            circle.setCenter(new LatLng(latitude, longitude));
        }
    }

    /**
     * Draws nothing while no marker exists. The polyline is created once, with width 4, z-index 50
     * and the inherited dash pattern; later calls only replace its two points.
     */
    public void drawLine(LatLng latLng) {
        if (marker != null) {
            LatLng position = marker.getPosition();
            path.clear();
            path.add(position);
            path.add(latLng);
            if (line == null) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(path);
                polylineOptions.color(context.getResources().getColor(R.color.x8_drone_inface_line)).zIndex(50.0f);
                polylineOptions.width(4);
                if (line != null) {
                    line.remove();
                }
                line = map.addPolyline(polylineOptions);
                line.setPattern(AbstractMapStyle.patternItems);
            }
            line.setPoints(path);
        }
    }

    public void handleMapClick(LatLng latLng) {
        if (provider.getHomePosition() != null) {
            // Distance from the tapped point to home, in meters.
            float distance = (float) GmsDistanceUtil.distance(latLng, provider.getHomePosition()).getMeters();
            // Only points within 1000 of home are accepted
            if (0.0f <= distance && distance <= 1000.0f) {
                showPoint(latLng, distance, provider.getFlyPosition());
            } else if (distance > 1000.0f) {
                String toastMsg = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000.0f, 0, true));
                ToastUtils.show(context, toastMsg, Toast.LENGTH_SHORT);
            }
        }
    }


}
