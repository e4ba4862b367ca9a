/*
 * Lets the user place a single follow point on a MapView by tapping. It draws a dashed line from
 * that point to the aircraft's position and keeps the point's altitude, distance and coordinates
 * in a MapPoint reported to a PanelCallback. The marker, the line and an optional range circle
 * share one MapElementLayer added in the constructor. The inherited track methods carry the
 * behaviour: clearLine registers the tap listener, hideLine removes it, setStrokeWidth sets the
 * altitude and redraws the marker, start recomputes the distance to the aircraft, and pause clears
 * everything.
 */
package app.fentalia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.microsoft.maps.Geocircle;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapPolygon;
import com.microsoft.maps.MapPolyline;
import com.microsoft.maps.MapTappedEventArgs;
import com.microsoft.maps.MapView;
import com.microsoft.maps.OnMapTappedListener;

import app.callbacks.PanelCallback;
import geo.CoordinateConverter;
import app.core2.DroneHub;
import app.format.UnitFormatter;
import app.image.GeoDistanceUtil;
import app.map.overlay.AbstractMapTrack;
import app.map.shape.TerrainGeopath;
import app.map.shape.TerrainGeopoint;
import app.marker.MapMarkerBitmapFactory;
import app.util2.ToastUtils;

import map.model.MapPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowPointOverlay extends AbstractMapTrack implements OnMapTappedListener {

    private MapElementLayer layer;
    private MapIcon followIcon;
    private PanelCallback listener;
    /**
     * Created together with followIcon in showFollowPoint and nulled together with it in
     * clearOverlay, so methods check followIcon before touching it; it is also the icon's tag.
     */
    MapPoint state;
    private LocationOverlay host;
    private Context context;
    private MapView mapView;
    private MapPolygon rangeCircle;
    private MapPolyline line;
    boolean following;
    /**
     * Reused list holding exactly the marker position and then the target, rebuilt on each
     * drawLine.
     */
    List<Geoposition> pathPoints = new ArrayList<>();

    public FollowPointOverlay(Context context, MapView mapView, LocationOverlay host) {
        this.context = context;
        this.mapView = mapView;
        this.host = host;
        layer = new MapElementLayer();
        this.mapView.getLayers().add(layer);
    }

    /**
     * Clears the following flag and every map element, leaving no point selected.
     */
    private void reset() {
        following = false;
        clearOverlay();
    }

    private void addTapListener() {
        mapView.addOnMapTappedListener(this);
    }

    @Override
    public void hideLine() {
        mapView.removeOnMapTappedListener(this);
    }

    @Override
    public void setStrokeWidth(float height) {
        if (followIcon == null) {
            return;
        }
        // The marker image is regenerated from the new altitude and state.index, using the first
        // drawable when the point is selected and the second otherwise.
        state.altitude = height;
        MapMarkerBitmapFactory factory = new MapMarkerBitmapFactory();
        int resid = state.selected ? R.drawable.x8_img_ai_follow_point : R.drawable.x8_img_ai_follow_point2;
        Bitmap bitmap = factory.createPointHeightMarker(context, resid, state.altitude, state.index);
        followIcon.setImage(new MapImage(bitmap));
    }

    @Override
    public void clearLine() {
        addTapListener();
    }

    @Override
    public void start() {
        if (followIcon == null) {
            return;
        }
        // Measures from the follow point to the aircraft, replacing the home-based distance that a
        // tap stored.
        Geoposition source = host.getFlightLocation().getPosition();
        Geoposition target = followIcon.getLocation().getPosition();
        float distance = (float) GeoDistanceUtil.distance(target, source).getMeters();
        state.distance = distance;
    }

    @Override
    public void pause() {
        reset();
    }

    @Override
    public MapPoint getCurrentPoint() {
        // The marker position goes through CoordinateConverter before it is stored; after
        // clearOverlay state is null and so is the return value.
        if (followIcon != null) {
            FLatLng latLng = CoordinateConverter.toFLatLng(
                    followIcon.getLocation().getPosition().getLatitude(),
                    followIcon.getLocation().getPosition().getLongitude());
            state.longitude = latLng.longitude;
            state.latitude = latLng.latitude;
        }
        return state;
    }

    @Override
    public void addPoint(double lat, double lng, int height) {
        // Like taps, this needs a home location; the distance is stored as 0 and the height is
        // divided by 10, e.g. 350 gives an altitude of 35.
        if (host.getHomeLocation() == null) {
            return;
        }
        Geoposition current = new Geoposition(lat, lng, height);
        Geoposition target = host.getFlightLocation().getPosition();
        showFollowPoint(current, 0, target);
        setStrokeWidth(height/10f);
    }

    @Override
    public void setTrackListener(PanelCallback listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        following = false;
    }

    public void showFollowPoint(Geoposition current, float distance, Geoposition taget) {
        if (followIcon == null) {
            state = new MapPoint();
            state.altitude = 5;
            // Default altitude is 5; while airborne, the rounded aircraft height replaces it only
            // when above 5, e.g. 12.4 gives 12, while 4.6 rounds to 5 and keeps the default.
            if (DroneHub.getInstance().getAircraft().isAirborne()) {
                int height = Math.round(DroneHub.getInstance().getAircraft().getHeight());
                if (height > 5) {
                    state.altitude = height;
                }
            }
            MapMarkerBitmapFactory factory = new MapMarkerBitmapFactory();
            int resid = R.drawable.x8_img_ai_follow_point2;
            Bitmap bitmap = factory.createPointHeightMarker(context, resid, state.altitude, state.index);
            followIcon = new MapIcon();
            followIcon.setLocation(new TerrainGeopoint(current));
            followIcon.setImage(new MapImage(bitmap));
            // Anchors the image at its bottom centre so it stands above the tapped point.
            followIcon.setNormalizedAnchorPoint(new PointF(0.5f, 1));
            layer.getElements().add(followIcon);
            followIcon.setTag(state);
        } else {
            // Later calls only move the existing icon; altitude and image are kept.
            followIcon.setLocation(new TerrainGeopoint(current));
        }
        drawLine(taget);
        state.distance = distance;
        if (listener != null) {
            // Every placement or move notifies the listener with true and the current altitude.
            listener.onPointSelectionChanged(true, state.altitude, state, false);
        }
        following = true;
    }

    @Override
    public boolean onMapTapped(MapTappedEventArgs args) {
        handleTap(new TerrainGeopoint(args.location));
        return false;
    }

    public void updateTarget(Geoposition current) {
        drawLine(current);
    }

    /**
     * Removes whichever elements exist and empties the shared path list before dropping state.
     */
    public void clearOverlay() {
        if (followIcon != null) {
            layer.getElements().remove(followIcon);
            followIcon = null;
        }

        if (rangeCircle != null) {
            layer.getElements().remove(rangeCircle);
            rangeCircle = null;
        }
        if (line != null) {
            layer.getElements().remove(line);
            line = null;
        }
        if (pathPoints != null) {
            pathPoints.clear();
        }
        state = null;
    }

    public void drawCircle(double latitude, double longitud, double radius) {
        // Replaces any earlier circle, so at most one range circle is on the layer.
        if (rangeCircle != null) {
            layer.getElements().remove(rangeCircle);
            rangeCircle = null;
        }
        Geocircle[] circles = new Geocircle[1];
        Geoposition geoposition = new Geoposition(latitude, longitud);
        circles[0] = new Geocircle(geoposition, radius);
        rangeCircle = new MapPolygon();
        rangeCircle.setShapes(Arrays.asList(circles));
        rangeCircle.setStrokeColor(colorOrange);
        rangeCircle.setFillColor(colorTransparent);
        rangeCircle.setStrokeDashed(false);
        rangeCircle.setStrokeWidth(1);
        layer.getElements().add(rangeCircle);
    }

    public void drawLine(Geoposition taget) {
        if (followIcon != null) {
            // Does nothing until a follow point exists; the line always starts at the icon's
            // current position.
            Geoposition current = followIcon.getLocation().getPosition();
            pathPoints.clear();
            pathPoints.add(current);
            pathPoints.add(taget);
            // The polyline is built and added only once, which also raises the layer's z-index to
            // 50; later calls just replace its path.
            if (line == null) {
                line = new MapPolyline();
                line.setPath(new TerrainGeopath(pathPoints));
                line.setStrokeDashed(true);
                line.setStrokeColor(context.getResources().getColor(R.color.x8_drone_inface_line));
                line.setStrokeWidth(1);
                layer.setZIndex(50f);
                if (line != null) {
                    layer.getElements().remove(line);
                }
                layer.getElements().add(line);
            }
            line.setPath(new TerrainGeopath(pathPoints));
        }
    }

    public void handleTap(TerrainGeopoint tap) {
        // Taps are ignored until a home location is known.
        if (host.getHomeLocation() != null) {
            Geopoint home = host.getHomeLocation();
            LatLng tapPOI = new LatLng(tap.getPosition().getLatitude(), tap.getPosition().getLongitude());
            LatLng homePOI = new LatLng(home.getPosition().getLatitude(), home.getPosition().getLongitude());
            float distanceM = AMapUtils.calculateLineDistance(tapPOI, homePOI);
            // Distance is measured from home, not from the aircraft: a tap 800 m from home places
            // the point with distance 800, while one 1200 m away only shows a toast naming the
            // 1000 m limit.
            if (0 <= distanceM && distanceM <= 1000) {
                showFollowPoint(tap.getPosition(), distanceM, host.getFlightLocation().getPosition());
            } else if (distanceM > 1000) {
                String msg = String.format(context.getString(R.string.x8_ai_fly_follow_point_to_point_far), UnitFormatter.formatHeight(1000, 0, true));
                ToastUtils.showNewToast(context, msg, Toast.LENGTH_SHORT);
            }

        }
    }
}
