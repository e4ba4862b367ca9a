/*
 * Draws circle-related overlays on a GoogleMap: a dashed ellipse, a dashed spiral from a home
 * point with its connecting lines, a range circle, a draggable follow marker, and a hook that
 * forwards map taps. Most incoming coordinates first pass through CoordinateConverter.convert. The
 * ellipse and spiral are computed in screen pixels from the current projection and turned back
 * into LatLng, so their size on the ground depends on the zoom at drawing time. Each draw removes
 * the shape drawn by the previous call. hideCircle removes every overlay this class holds, while
 * clearCircle removes only the spiral's three polylines.
 */
package app.map.overlay3;

import android.content.Context;
import android.graphics.Point;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import app.map.overlay2.MapCircleOverlay;
import app.map.overlay2.MapTrackHelper;
import app.map.marker.MarkerBitmapFactory;
import app.geo.GoogleGeoUtils;
import geo.CoordinateConverter;
import map.model.MapPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapOverlayRenderer extends MapCircleOverlay {

    /**
     * Gap then dash, 20 pixels each, shared by every dashed stroke drawn here.
     */
    private static final PatternItem gapItem = new Gap(20);
    private static final PatternItem dashItem = new Dash(20);
    private static final List<PatternItem> patternItems;

    static {
        patternItems = Arrays.asList(gapItem, dashItem);
    }

    private GoogleMap map;
    private Context context;
    private MapLocationTracker tracker;
    private Polygon sectorPolygon;
    private Marker followMarker;
    private Circle rangeCircle;
    private Polyline trailPolyline;
    private Polyline headingPolyline;
    private Polyline firstArcPolyline;
    private Polyline secondArcPolyline;
    /**
     * Attached to followMarker through setTag when the marker is created, and dropped by
     * hideCircle.
     */
    MapPoint tag;
    List<LatLng> pathPoints = new ArrayList<>();

    public MapOverlayRenderer(Context context, GoogleMap map, MapLocationTracker tracker) {
        this.context = context;
        this.map = map;
        this.tracker = tracker;
    }

    @Override
    public void resetStyle() {
    }

    @Override
    public void drawCircle(double latitude, double longitude, float radius, float rotationAngle) {
        if (sectorPolygon != null) {
            sectorPolygon.remove();
            sectorPolygon = null;
        }
        // Halves the radius and adds 2. For example, 40 becomes 22.
        radius = radius / 2 + 2;
        FLatLng x8Location = CoordinateConverter.convert(latitude, longitude);
        double degreeRad = Math.PI * 2 / 360;
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokePattern(patternItems);
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLng topLeft = visibleRegion.farLeft;
        LatLng bottomRight = visibleRegion.nearRight;
        Point topLeftPos = map.getProjection().toScreenLocation(topLeft);
        Point bottomRightPos = map.getProjection().toScreenLocation(bottomRight);
        // Width in pixels between the far-left and near-right corners of the visible region.
        // scaleRatio combines it with those corners into the factor that turns radius into pixels.
        int numPixels = bottomRightPos.x - topLeftPos.x;
        double distanceAcrossScreen = GoogleGeoUtils.scaleRatio(topLeft, bottomRight, numPixels);
        double a = radius;
        double screenRadius = distanceAcrossScreen * a;
        // The minor axis is 0.7 of the major axis, so c = sqrt(1 - 0.49) * a ≈ 0.714a. With a =
        // 22: b = 15.4 and c ≈ 15.71. c/a then scales the vertical half-axis to about 0.714 of
        // screenRadius.
        double b = radius * 0.7;
        double c = Math.sqrt(a * a - b * b);
        double rotationRad = rotationAngle * degreeRad;
        // Ellipse points around the center, rotated and shifted back by the radius along the rotation
        for (int i = 0; i < 360; i++) {
            Point circleCenterPoint = map.getProjection().toScreenLocation(new LatLng(x8Location.latitude, x8Location.longitude));
            double angle = i * degreeRad;
            double x = circleCenterPoint.x + Math.cos(angle) * screenRadius;
            double y = circleCenterPoint.y + c / a * screenRadius * Math.sin(angle);
            // Rotates each ellipse point about the converted centre by rotationAngle, which is in
            // degrees.
            double x2 = circleCenterPoint.x + ((x - circleCenterPoint.x) * Math.cos(rotationRad) -
                    (y - circleCenterPoint.y) * Math.sin(rotationRad));
            double y2 = circleCenterPoint.y + ((x - circleCenterPoint.x) * Math.sin(rotationRad) +
                    (y - circleCenterPoint.y) * Math.cos(rotationRad));
            // Shifts the point back by screenRadius along the rotation direction. The i = 0 point,
            // at (cx + R, cy) before rotation, lands exactly on the centre, so the ellipse touches
            // that point. With rotationAngle 0 the ellipse spans x from cx - 2R to cx.
            double x3 = x2 - Math.cos(rotationRad) * screenRadius;
            double y3 = y2 - screenRadius * Math.sin(rotationRad);
            // Pixel coordinates are truncated to int before being converted back into LatLng.
            LatLng point = map.getProjection().fromScreenLocation(new Point((int) x3, (int) y3));
            polygonOptions.add(point);
        }
        // The stroke colour is set after creation. The polygon uses the library's default fill.
        sectorPolygon = map.addPolygon(polygonOptions.strokeWidth(3));
        sectorPolygon.setStrokeColor(context.getResources().getColor(R.color.x8_drone_inface_line));
    }

    @Override
    public void drawArea(boolean arcDirection, double homeLat, double homeLng, double endArcLat, double endArcLng, float minRadius, float radius, boolean showDashed) {
        // Multiplies the pixel radius of every spiral point by a fixed factor of 1.17.
        float algorithmRadiusScale = 1.17f;
        if (headingPolyline != null) {
            headingPolyline.remove();
            headingPolyline = null;
        }
        if (secondArcPolyline != null) {
            secondArcPolyline.remove();
            secondArcPolyline = null;
        }
        if (firstArcPolyline != null) {
            firstArcPolyline.remove();
            firstArcPolyline = null;
        }
        FLatLng homePoint = CoordinateConverter.convert(homeLat, homeLng);
        // The bearing from home to the arc end point is taken from the unconverted coordinates and
        // used as the spiral's starting angle in degrees.
        float curBearing = bearingCalculator.bearing(new LatLng(homeLat, homeLng), new LatLng(endArcLat, endArcLng));
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.pattern(patternItems);
        // numSegments is the circumference at minRadius divided by 10, rounded and clamped to the
        // range 50 to 180. For example, minRadius 100 gives 628.3 / 10, which rounds to 63.
        double distance = minRadius * 2 * Math.PI;
        float numSegments = Math.round(distance / 10);
        if (numSegments < 50) {
            numSegments = 50;
        } else if (numSegments > 180) {
            numSegments = 180;
        }
        // With minRadius 100, radius 200 and 63 segments, angleStep is 100 / 63 ≈ 1.587.
        double angleStep = (radius - minRadius) / numSegments;

        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLng topLeft = visibleRegion.farLeft;
        LatLng bottomRight = visibleRegion.nearRight;
        Point topLeftPos = map.getProjection().toScreenLocation(topLeft);
        Point bottomRightPos = map.getProjection().toScreenLocation(bottomRight);
        int numPixels = bottomRightPos.x - topLeftPos.x;
        float distanceAcrossScreen = GoogleGeoUtils.scaleRatio(topLeft, bottomRight, numPixels);
        LatLng centerPoint = new LatLng(homePoint.latitude, homePoint.longitude);
        Point center3 = map.getProjection().toScreenLocation(centerPoint);
        // Round-trips the centre through screen pixels, which snaps it to a whole pixel so it
        // matches the spiral points.
        LatLng center2 = map.getProjection().fromScreenLocation(new Point(center3.x,  center3.y));
        polylineOptions.add(center2);
        LatLng startPositon = null;
        LatLng endPosition = null;
        // Spiral arc from minRadius to radius over a full turn
        for (int i = 0; i <= 360; i++) {
            // Because numSegments is a float, 360 / numSegments keeps its fraction. In the
            // example, 360 / 63 ≈ 5.714, and at i = 360 the step count is 63, so the radius grows
            // linearly from minRadius at i = 0 to radius at i = 360.
            double currentRad = minRadius + (float) i / (360 / numSegments) * angleStep;
            float decimatedRadius = (float) (currentRad * distanceAcrossScreen);
            decimatedRadius *= algorithmRadiusScale;
            float rotationBearing;
            // With arcDirection false the angle decreases and is wrapped into 0 to 360. With
            // arcDirection true it increases without wrapping, which cos and sin do not need.
            if(!arcDirection){
                rotationBearing = curBearing - i;
                if(rotationBearing < 0){
                    rotationBearing += 360;
                }
            }else {
                rotationBearing = curBearing + i;
            }

            // Angle 0 points to screen right. Screen y grows downward, so an increasing angle
            // turns clockwise on screen.
            int x = (int) (center3.x + decimatedRadius * Math.cos((double) rotationBearing * Math.PI / 180));
            int y = (int) (center3.y + decimatedRadius * Math.sin((double) rotationBearing * Math.PI / 180));
            LatLng point = map.getProjection().fromScreenLocation(new Point(x, y));
            if (i == 0) {
                startPositon = map.getProjection().fromScreenLocation(new Point(x, y));
            }
            if (i == 360) {
                endPosition = map.getProjection().fromScreenLocation(new Point(x, y));
            }
            polylineOptions.add(point);

        }

        // A spoke from the centre to the spiral's first point. Its zIndex of 50 places it above
        // overlays drawn at the default z.
        List<LatLng> latLngs = new ArrayList<>();
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.pattern(patternItems);
        latLngs.add(center2);
        latLngs.add(startPositon);
        lineOptions.addAll(latLngs);
        lineOptions.color(context.getResources().getColor(R.color.x8_drone_inface_line)).zIndex(50);
        lineOptions.width(6);
        firstArcPolyline = map.addPolyline(lineOptions);

        // The optional chord joins the spiral's first and last points.
        if(showDashed){
            List<LatLng> latLngs1 = new ArrayList<>();
            PolylineOptions lineOptions1 = new PolylineOptions();
            lineOptions1.pattern(patternItems);
            latLngs1.add(startPositon);
            latLngs1.add(endPosition);
            lineOptions1.addAll(latLngs1);
            lineOptions1.color(context.getResources().getColor(R.color.x8_drone_inface_line)).zIndex(50);
            lineOptions1.width(6);
            secondArcPolyline = map.addPolyline(lineOptions1);
        }
        // The spiral polyline itself. It starts at center2, so it also draws a spoke out to the
        // first spiral point.
        headingPolyline = map.addPolyline(polylineOptions.width(6));
        headingPolyline.setColor(context.getResources().getColor(R.color.x8_drone_inface_line));
    }

    @Override
    public void clearCircle(){
        if (headingPolyline != null) {
            headingPolyline.remove();
            headingPolyline = null;
        }
        if (secondArcPolyline != null) {
            secondArcPolyline.remove();
            secondArcPolyline = null;
        }
        if (firstArcPolyline != null) {
            firstArcPolyline.remove();
            firstArcPolyline = null;
        }
    }


    @Override
    public void hideCircle() {
        if (followMarker != null) {
            followMarker.remove();
            followMarker = null;
        }
        if (trailPolyline != null) {
            trailPolyline.remove();
            trailPolyline = null;
        }
        if (sectorPolygon != null) {
            sectorPolygon.remove();
            sectorPolygon = null;
        }
        if (rangeCircle != null) {
            rangeCircle.remove();
            rangeCircle = null;
        }
        if (pathPoints != null) {
            pathPoints.clear();
        }
        if (headingPolyline != null) {
            headingPolyline.remove();
            headingPolyline = null;
        }

        if (secondArcPolyline != null) {
            secondArcPolyline.remove();
            secondArcPolyline = null;
        }
        if (firstArcPolyline != null) {
            firstArcPolyline.remove();
            firstArcPolyline = null;
        }
        tag = null;
    }

    @Override
    public float measureDistance(double startLng, double startLat, double endLng, double endLat) {
        FLatLng startPoint = CoordinateConverter.convert(startLat, startLng);
        FLatLng endPoint = CoordinateConverter.convert(endLat, endLng);
        double distance = GoogleGeoUtils.distance(new LatLng(startPoint.latitude, startPoint.longitude), new LatLng(endPoint.latitude, endPoint.longitude)).getMeters();
        return (float)distance;
    }

    @Override
    public void setCircleRadius(double lat, double lng, float radius) {
        // Removing the circle makes drawRangeCircle create it again with the new radius. Calling
        // setCircleCenter alone would only move the existing circle and keep its old radius.
        if (rangeCircle != null) {
            rangeCircle.remove();
            rangeCircle = null;
        }
        setCircleCenter(lat, lng, radius);


    }

    @Override
    public void setCircleCenter(double lat, double lng, float radius) {
        FLatLng x8Location = CoordinateConverter.convert(lat, lng);
        LatLng latLng = new LatLng(x8Location.latitude, x8Location.longitude);
        // Passes converted coordinates, whereas drawRangeCircle itself draws at whatever
        // coordinates it is given.
        drawRangeCircle(latLng.latitude, latLng.longitude, radius);

    }

    @Override
    public void moveCircle(double latitude, double longitude) {
        FLatLng x8Location = CoordinateConverter.convert(latitude, longitude);
        LatLng latLng = new LatLng(x8Location.latitude, x8Location.longitude);
        // The first call creates a draggable marker carrying a new MapPoint tag. Later calls only
        // move it.
        if (followMarker == null) {
            BitmapDescriptor markerIcon = new MarkerBitmapFactory().createResourceMarker(context, R.drawable.x8_img_ai_follow_point2);
            tag = new MapPoint();
            followMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(markerIcon)
                    .anchor(0.5f, 0.5f)
                    .draggable(true));
            followMarker.setTag(tag);

        } else {
            followMarker.setPosition(latLng);
        }



    }

    public void drawRangeCircle(double homeLat, double homeLng, double radius) {
        // The radius is in metres, as CircleOptions expects. It is applied only when the circle is
        // created.
        if (rangeCircle == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(homeLat, homeLng))
                    .radius(radius)
                    .strokePattern(patternItems)
                    .strokeColor(context.getResources().getColor(R.color.x8_drone_inface_line))
                    .fillColor(clearColor)
                    .strokeWidth(strokeWidth);
            rangeCircle = map.addCircle(circleOptions);
        } else {
            rangeCircle.setCenter(new LatLng(homeLat, homeLng));
        }

    }

    /**
     * While the point-to-point page takes taps, the map's taps go to its target (WGS-84), as on
     * AMap; the route editor binds the map's taps again when it starts editing.
     */
    @Override
    public void setTapTarget(MapTrackHelper target) {
        // A null target removes the map's click listener.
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
