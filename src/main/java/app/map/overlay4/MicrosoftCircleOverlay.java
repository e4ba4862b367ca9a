package app.map.overlay4;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.microsoft.maps.Geocircle;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapPolygon;
import com.microsoft.maps.MapTappedEventArgs;
import com.microsoft.maps.MapView;
import com.microsoft.maps.OnMapTappedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.map.overlay2.MapCircleOverlay;
import app.map.overlay2.MapTrackHelper;
import geo.CoordinateConverter;

/**
 * The x8d AI pages' overlay on Microsoft maps, twin of AmapCircleOverlay: the centre icon with the
 * dashed range circle (surround), the heading ellipse (gravitation) and the point-to-point tap
 * target. Positions come in WGS-84 and are converted to the map's frame here.
 */
public class MicrosoftCircleOverlay extends MapCircleOverlay implements OnMapTappedListener {

    private static final double METRES_PER_DEGREE = 111319.49;

    private final Context context;
    private final MapView mapView;
    private final MapElementLayer elementLayer = new MapElementLayer();
    private MapIcon centreIcon;
    private MapPolygon rangeCircle;
    private float rangeRadius;
    private MapPolygon ellipse;
    private MapTrackHelper tapTarget;

    public MicrosoftCircleOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        mapView.getLayers().add(elementLayer);
    }

    private static Geoposition toMap(double lat, double lng) {
        FLatLng converted = CoordinateConverter.convert(lat, lng);
        return new Geoposition(converted.latitude, converted.longitude);
    }

    private int lineColor() {
        return context.getResources().getColor(R.color.x8_drone_inface_line);
    }

    @Override
    public void resetStyle() {
    }

    /**
     * The ellipse of the gravitation page, as on AMap: half-axis radius / 2 + 2 metres, 0.7 of
     * that across, turned by rotation degrees, with the location on its edge.
     */
    @Override
    public void drawCircle(double lat, double lng, float radius, float rotation) {
        clearCircle();
        Geoposition centre = toMap(lat, lng);
        double a = radius / 2 + 2;
        double b = a * 0.7;
        double c = Math.sqrt(a * a - b * b);
        double rot = Math.toRadians(rotation);
        double metresPerLng = METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.getLatitude()));
        List<Geoposition> path = new ArrayList<>();
        for (int i = 0; i < 360; i++) {
            double angle = Math.toRadians(i);
            double x = Math.cos(angle) * a - a;
            double y = c * Math.sin(angle);
            double east = x * Math.cos(rot) - y * Math.sin(rot);
            double south = x * Math.sin(rot) + y * Math.cos(rot);
            path.add(new Geoposition(centre.getLatitude() - south / METRES_PER_DEGREE,
                    centre.getLongitude() + east / metresPerLng));
        }
        ellipse = new MapPolygon();
        ellipse.setPaths(Collections.singletonList(new TerrainGeopath(path)));
        ellipse.setStrokeColor(lineColor());
        ellipse.setFillColor(0);
        ellipse.setStrokeWidth(3);
        elementLayer.getElements().add(ellipse);
    }

    /** The area is shown as its dashed circle round the centre. */
    @Override
    public void drawArea(boolean isNoFlyZone, double lat, double lng, double altitude, double radius, float zIndex, float rotateAngle, boolean isZoning) {
        setCircleRadius(lat, lng, (float) radius);
    }

    @Override
    public void clearCircle() {
        if (ellipse != null) {
            elementLayer.getElements().remove(ellipse);
            ellipse = null;
        }
    }

    /** Removes the centre icon, the range circle and the ellipse. */
    @Override
    public void hideCircle() {
        if (centreIcon != null) {
            elementLayer.getElements().remove(centreIcon);
            centreIcon = null;
        }
        if (rangeCircle != null) {
            elementLayer.getElements().remove(rangeCircle);
            rangeCircle = null;
        }
        clearCircle();
    }

    /** Metres between two points given longitude first, as the follow renderers take them. */
    @Override
    public float measureDistance(double startLng, double startLat, double endLng, double endLat) {
        Geoposition start = toMap(startLat, startLng);
        Geoposition end = toMap(endLat, endLng);
        return AMapUtils.calculateLineDistance(new LatLng(start.getLatitude(), start.getLongitude()),
                new LatLng(end.getLatitude(), end.getLongitude()));
    }

    /** Redraws the range circle with the new radius. */
    @Override
    public void setCircleRadius(double lat, double lng, float radius) {
        if (rangeCircle != null) {
            elementLayer.getElements().remove(rangeCircle);
            rangeCircle = null;
        }
        setCircleCenter(lat, lng, radius);
    }

    /** Draws the range circle; an existing one only moves, keeping its radius. */
    @Override
    public void setCircleCenter(double lat, double lng, float radius) {
        if (rangeCircle != null) {
            elementLayer.getElements().remove(rangeCircle);
            radius = rangeRadius;
        }
        rangeRadius = radius;
        rangeCircle = new MapPolygon();
        rangeCircle.setShapes(Collections.singletonList(new Geocircle(toMap(lat, lng), radius)));
        rangeCircle.setStrokeColor(lineColor());
        rangeCircle.setFillColor(0);
        rangeCircle.setStrokeDashed(true);
        rangeCircle.setStrokeWidth(3);
        elementLayer.getElements().add(rangeCircle);
    }

    /** Places the centre icon, or moves it. */
    @Override
    public void moveCircle(double lat, double lng) {
        Geoposition position = toMap(lat, lng);
        TerrainGeopoint point = new TerrainGeopoint(position.getLatitude(), position.getLongitude());
        if (centreIcon == null) {
            centreIcon = new MapIcon();
            centreIcon.setImage(new MapImage(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.x8_img_ai_follow_point2)));
            centreIcon.setNormalizedAnchorPoint(new PointF(0.5f, 0.5f));
            centreIcon.setLocation(point);
            elementLayer.getElements().add(centreIcon);
        } else {
            centreIcon.setLocation(point);
        }
    }

    /** The map's taps go to the target while it takes them. */
    @Override
    public void setTapTarget(MapTrackHelper target) {
        if (tapTarget == null && target != null) {
            mapView.addOnMapTappedListener(this);
        } else if (tapTarget != null && target == null) {
            mapView.removeOnMapTappedListener(this);
        }
        tapTarget = target;
    }

    @Override
    public boolean onMapTapped(MapTappedEventArgs args) {
        if (tapTarget == null) {
            return false;
        }
        Geoposition p = args.location.getPosition();
        FLatLng wgs = CoordinateConverter.toFLatLng(p.getLatitude(), p.getLongitude());
        tapTarget.onMapTapped(wgs.latitude, wgs.longitude);
        return true;
    }
}
