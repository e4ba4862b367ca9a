/*
 * Keeps a single follow-target marker on an AMap, joined to the handpiece position by a dotted
 * line, and a MapPoint that holds its altitude, distance and coordinates for the follow panel. Map
 * taps within 1000 m of home place or move the marker; farther taps show a toast naming the limit.
 * Among the overrides, clearLine binds the map and marker click listeners and hideLine unbinds
 * them. setStrokeWidth sets the point's altitude and redraws its icon, start refreshes its
 * distance, and pause removes everything. followMarker and followPoint are created together in
 * showFollowPoint and dropped together in clear.
 */
package galbevan;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.FLatLng;

import app.callbacks.PanelCallback;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.image.AmapDistanceUtil;
import app.map.overlay.AbstractMapTrack;
import app.util2.ToastUtils;
import geo.CoordinateConverter;
import map.model.MapPoint;
import icon.MarkerIconFactory;

import java.util.ArrayList;
import java.util.List;

public class AiFollowOverlay extends AbstractMapTrack implements AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private AMap aMap;
    private MapLocationManager droneState;
    private Marker followMarker;
    private Circle distanceCircle;
    private Polyline dottedLine;
    /**
     * Reused two-element buffer holding the marker position and the line's other end, refilled on
     * each drawLine.
     */
    List<LatLng> linePoints = new ArrayList<>();
    private Context context;
    MapPoint followPoint;
    /**
     * Set by showFollowPoint and cleared by stop and pause; nothing in this class reads it.
     */
    boolean pointShown;
    private PanelCallback listener;

    public AiFollowOverlay(Context context, AMap aMap, MapLocationManager droneState) {
        this.context = context;
        this.aMap = aMap;
        this.droneState = droneState;
    }

    private void removeFollowMarker() {
        pointShown = false;
        if (followMarker != null) {
            followMarker.remove();
            followMarker = null;
        }
        clear();
    }

    private void bindMapListeners() {
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
    }

    @Override
    public void hideLine() {
        aMap.setOnMapClickListener(null);
        aMap.setOnMarkerClickListener(null);
    }

    @Override
    public void setStrokeWidth(float width) {
        // followPoint is set whenever followMarker is, so the altitude write is guarded too. The
        // icon image depends on the point's selected flag, and the altitude and index are drawn
        // into it.
        if (followMarker == null) return;
        followPoint.altitude = width;
        MarkerIconFactory iconFactory = new MarkerIconFactory();
        int resId = followPoint.selected ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2;
        BitmapDescriptor desImg = iconFactory.createIcon(context, resId, followPoint.altitude, followPoint.index);
        followMarker.setIcon(desImg);
    }

    @Override
    public void clearLine() {
        bindMapListeners();
    }

    /**
     * Stores the marker-to-handpiece distance in meters; nothing happens without a marker.
     */
    @Override
    public void start() {
        if (followMarker != null) {
            LatLng drone = droneState.getHandpiecePosition();
            float distance = (float) AmapDistanceUtil.distance(followMarker.getPosition(), drone).getMeters();
            followPoint.distance = distance;
        }
    }

    @Override
    public void pause() {
        removeFollowMarker();
    }


    @Override
    public MapPoint getCurrentPoint() {
        // Writes the marker's current map position, converted through
        // CoordinateConverter.toFLatLng, back into the point; with no marker it returns
        // followPoint as it stands, which is null after clear.
        if (followMarker != null) {
            FLatLng mPoint = CoordinateConverter.toFLatLng(followMarker.getPosition().latitude, followMarker.getPosition().longitude);
            followPoint.longitude = mPoint.longitude;
            followPoint.latitude = mPoint.latitude;
        }
        return followPoint;
    }

    /**
     * Only acts once a home position is known. The first parameter becomes the LatLng latitude
     * argument and the distance is reported as 0. high is in tenths, so 350 gives an altitude of
     * 35.0, applied after the marker exists.
     */
    @Override
    public void addPoint(double langue, double lat, int high) {
        LatLng latLng = droneState.getHomePosition();
        if (latLng != null) {
            LatLng fPoint = new LatLng(langue, lat);
            LatLng drone = droneState.getHandpiecePosition();
            showFollowPoint(fPoint, 0, drone);
            this.setStrokeWidth(high / 10f);
        }
    }

    @Override
    public void setTrackListener(PanelCallback listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        pointShown = false;
    }

    /**
     * A new point defaults to altitude 5 and takes the rounded aircraft altitude while airborne if
     * that exceeds 5: 12.6 becomes 13, while 4.2 leaves 5. An existing marker is only moved and
     * keeps its altitude. The anchor (0.5, 0.9) places the position near the icon's bottom center.
     */
    public void showFollowPoint(LatLng fpoint, float distance, LatLng drone) {
        if (followMarker == null) {
            followPoint = new MapPoint();
            followPoint.altitude = 5;
            if (DroneHub.getInstance().getAircraft().isAirborne()) {
                int altitude = Math.round(DroneHub.getInstance().getAircraft().getAltitude());
                if (altitude > 5) {
                    followPoint.altitude = altitude;
                }
            }

            MarkerIconFactory iconFactory = new MarkerIconFactory();
            BitmapDescriptor des = iconFactory.createIcon(context, R.drawable.x8_img_ai_follow_point2, followPoint.altitude, followPoint.index);
            followMarker = aMap.addMarker(new MarkerOptions().position(fpoint).icon(des).anchor(0.5f, 0.9f).draggable(false));
            followMarker.setDraggable(true);
            followMarker.setObject(followPoint);
        } else {
            followMarker.setPosition(fpoint);
        }
        drawLine(drone);
        followPoint.distance = distance;
        if (listener != null) {
            // Sent on each placement or move, carrying the current altitude and point.
            listener.onPointSelectionChanged(true, followPoint.altitude, followPoint, false);
        }
        pointShown = true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        handleMapClick(latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the tap as handled, so AMap skips its default marker-click
        // behaviour.
        return true;
    }


    public void setLineEnd(LatLng latLng) {
        drawLine(latLng);
    }

    public void clear() {
        if (followMarker != null) {
            followMarker.remove();
            followMarker = null;
        }

        if (distanceCircle != null) {
            distanceCircle.remove();
            distanceCircle = null;
        }

        if (dottedLine != null) {
            dottedLine.remove();
            dottedLine = null;
        }

        if (linePoints != null) {
            linePoints.clear();
        }

        followPoint = null;
    }

    /**
     * The circle is built once; later calls only move its center, so the radius stays at the first
     * value given.
     */
    public void drawCircle(double drone_lat, double drone_lng, double radius) {
        if (distanceCircle == null) {
            CircleOptions options = new CircleOptions()
                    .center(new LatLng(drone_lat, drone_lng))
                    .radius(radius)
                    .strokeColor(colorOrange)
                    .fillColor(colorTransparent)
                    .strokeWidth(lineWidth);
            distanceCircle = aMap.addCircle(options);
        } else {
            distanceCircle.setCenter(new LatLng(drone_lat, drone_lng));
        }
    }

    /**
     * Does nothing without a marker. The polyline is created once, at width 10 and z-index 50, and
     * afterwards only gets its points replaced.
     */
    public void drawLine(LatLng drone) {
        if (followMarker == null) return;
        // 画出虚线
        LatLng targetLatLng = followMarker.getPosition();
        linePoints.clear();
        linePoints.add(targetLatLng);
        linePoints.add(drone);
        if (dottedLine == null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(linePoints);
            polylineOptions.setDottedLine(true);
            polylineOptions.color(context.getResources().getColor(R.color.x8_drone_inface_line))
                    .zIndex(50f);
            polylineOptions.width(10f);
            if (dottedLine != null) dottedLine.remove();
            dottedLine = aMap.addPolyline(polylineOptions);
        }
        dottedLine.setPoints(linePoints);
    }

    /**
     * Distance is the straight-line meters from home to the tap: 1000.0 places the point, while
     * 1000.5 shows the toast with 1000 formatted as a height. Without a home position the tap is
     * ignored.
     */
    public void handleMapClick(LatLng latLng) {
        LatLng home = droneState.getHomePosition();
        if (home != null) {
            float distance = AMapUtils.calculateLineDistance(latLng, droneState.getHomePosition());
            if (0 <= distance && distance <= 1000) {
                LatLng drone = droneState.getHandpiecePosition();
                showFollowPoint(latLng, distance, drone);
            } else if (distance > 1000) {
                String tip = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000f, 0, true));
                ToastUtils.showToast(context, tip, Toast.LENGTH_SHORT);
            }
        }

    }

}
