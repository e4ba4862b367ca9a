package app.map.overlay4;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.FLatLng;

import app.map.overlay2.MapCircleOverlay;
import app.map.overlay2.MapTrackHelper;
import geo.CoordinateConverter;

/**
 * The x8d AI pages' overlay on AMap: the centre marker with the dashed range circle (surround)
 * and the heading ellipse (gravitation). Positions come in WGS-84 and are converted to the map's
 * frame here.
 */
public class AmapCircleOverlay extends MapCircleOverlay {

    private static final double METRES_PER_DEGREE = 111319.49;

    private final Context context;
    private final AMap map;
    private Marker centreMarker;
    private Circle rangeCircle;
    private Polygon ellipse;

    public AmapCircleOverlay(Context context, AMap map) {
        this.context = context;
        this.map = map;
    }

    private static LatLng toMap(double lat, double lng) {
        FLatLng converted = CoordinateConverter.convert(lat, lng);
        return new LatLng(converted.latitude, converted.longitude);
    }

    @Override
    public void resetStyle() {
    }

    /**
     * The ellipse of the gravitation page: half-axis radius / 2 + 2 metres across the heading,
     * 0.71 of that along it, turned by rotation degrees, with the location on its edge.
     */
    @Override
    public void drawCircle(double lat, double lng, float radius, float rotation) {
        if (ellipse != null) {
            ellipse.remove();
            ellipse = null;
        }
        LatLng centre = toMap(lat, lng);
        double a = radius / 2 + 2;
        double b = a * 0.7;
        double c = Math.sqrt(a * a - b * b);
        double rot = Math.toRadians(rotation);
        double metresPerLng = METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.latitude));
        PolygonOptions options = new PolygonOptions();
        for (int i = 0; i < 360; i++) {
            double angle = Math.toRadians(i);
            // Shifted back by a along the rotation, so the angle-0 point is the location itself.
            double x = Math.cos(angle) * a - a;
            double y = c * Math.sin(angle);
            double east = x * Math.cos(rot) - y * Math.sin(rot);
            double south = x * Math.sin(rot) + y * Math.cos(rot);
            options.add(new LatLng(centre.latitude - south / METRES_PER_DEGREE,
                    centre.longitude + east / metresPerLng));
        }
        ellipse = map.addPolygon(options.strokeWidth(3)
                .strokeColor(context.getResources().getColor(R.color.x8_drone_inface_line)));
    }

    /** The area is shown as its dashed circle round the centre. */
    @Override
    public void drawArea(boolean isNoFlyZone, double lat, double lng, double altitude, double radius, float zIndex, float rotateAngle, boolean isZoning) {
        setCircleRadius(lat, lng, (float) radius);
    }

    @Override
    public void clearCircle() {
        if (ellipse != null) {
            ellipse.remove();
            ellipse = null;
        }
    }

    /** Removes the centre marker, the range circle and the ellipse. */
    @Override
    public void hideCircle() {
        if (centreMarker != null) {
            centreMarker.remove();
            centreMarker = null;
        }
        if (rangeCircle != null) {
            rangeCircle.remove();
            rangeCircle = null;
        }
        clearCircle();
    }

    /** Metres between two points given longitude first, as the follow renderers take them. */
    @Override
    public float measureDistance(double startLng, double startLat, double endLng, double endLat) {
        return AMapUtils.calculateLineDistance(toMap(startLat, startLng), toMap(endLat, endLng));
    }

    /** Redraws the range circle with the new radius. */
    @Override
    public void setCircleRadius(double lat, double lng, float radius) {
        if (rangeCircle != null) {
            rangeCircle.remove();
            rangeCircle = null;
        }
        setCircleCenter(lat, lng, radius);
    }

    /** Draws the range circle; an existing one only moves, keeping its radius. */
    @Override
    public void setCircleCenter(double lat, double lng, float radius) {
        LatLng centre = toMap(lat, lng);
        if (rangeCircle == null) {
            rangeCircle = map.addCircle(new CircleOptions().center(centre).radius(radius)
                    .strokeColor(context.getResources().getColor(R.color.x8_drone_inface_line))
                    .fillColor(0).strokeWidth(3).setStrokeDottedLineType(0));
        } else {
            rangeCircle.setCenter(centre);
        }
    }

    /** Places the centre marker, or moves it. */
    @Override
    public void moveCircle(double lat, double lng) {
        LatLng position = toMap(lat, lng);
        if (centreMarker == null) {
            centreMarker = map.addMarker(new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.x8_img_ai_follow_point2))
                    .anchor(0.5f, 0.5f).draggable(true));
        } else {
            centreMarker.setPosition(position);
        }
    }

    /** The map's taps go to the target while it takes them (the line editor rebinds its own). */
    @Override
    public void setTapTarget(MapTrackHelper target) {
        if (target == null) {
            map.setOnMapClickListener(null);
            return;
        }
        map.setOnMapClickListener(latLng -> {
            FLatLng wgs = CoordinateConverter.toFLatLng(latLng.latitude, latLng.longitude);
            target.onMapTapped(wgs.latitude, wgs.longitude);
        });
    }
}
