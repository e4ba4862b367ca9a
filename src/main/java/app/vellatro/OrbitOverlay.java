/*
 * Draws the orbit overlays on a Google map: a center marker, a dashed circle of a given radius, a
 * dashed ellipse around a point, and a dashed spiral between two radii. Each incoming latitude and
 * longitude pair goes through CoordinateConverter.convert before it is used as a map LatLng. The
 * ellipse and spiral are built in screen pixels from the current projection and then mapped back
 * to LatLng points. Meters are scaled to pixels by GmsDistanceUtil.perMeterRate over the visible
 * region's corners and pixel width, so both shapes match the zoom level only at the moment they
 * are drawn. moveCamera replaces the ellipse, animateCamera replaces the three spiral lines,
 * zoomIn removes those lines, and zoomOut removes every overlay.
 */
package app.vellatro;

import android.content.Context;
import android.graphics.Point;

import com.briritor.app.x8p.R;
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

import geo.CoordinateConverter;
import app.image.GmsDistanceUtil;
import map.marker.MapMarkerFactory;
import map.model.MapPoint;
import app.map.overlay.AbstractMapCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one drawn instance of each overlay; each draw method removes or reuses its own previous
 * object before adding a new one.
 */
public class OrbitOverlay extends AbstractMapCamera {
    List<LatLng> path = new ArrayList<>();
    /**
     * MapPoint tagged on the center marker; setCenter creates it and zoomOut clears it.
     */
    MapPoint pointData;
    private static final PatternItem dashItem = new Dash(20);
    private static final PatternItem gapItem = new Gap(20);
    /**
     * Stroke pattern for every overlay here: a 20-pixel gap followed by a 20-pixel dash, repeated.
     */
    private final static List<PatternItem> dashPattern2 = Arrays.asList(
            gapItem, dashItem);
    private Marker marker;
    private Context context;
    private GoogleMap map;
    private Polygon polygon;
    private Polyline line;
    private Polyline radialLine;
    private Circle circle;
    private Polyline dashedLine;
    private Polyline arcLine;
    private LocationMapHelper provider;
    public OrbitOverlay(Context context, GoogleMap map, LocationMapHelper provider) {
        this.context = context;
        this.map = map;
        this.provider = provider;
    }

    @Override
    public void hideLine() {

    }

    /**
     * Replaces any previous ellipse. halfSize adds 2 to half of size, so a size of 20 gives a
     * semi-axis of 12, which perMeterRate then scales into the pixel radius.
     */
    @Override
    public void moveCamera(double latitude, double longitude, float size, float rotation) {
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        float halfSize = size / 2 + 2;
        FLatLng fLatLng = CoordinateConverter.convert(latitude, longitude);
        double degree = Math.PI * 2 / 360;
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokePattern(dashPattern2);
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLng farLeft = visibleRegion.farLeft;
        LatLng nearRight = visibleRegion.nearRight;
        Point farLeftPoint = map.getProjection().toScreenLocation(farLeft);
        double perMeterRate = GmsDistanceUtil.perMeterRate(farLeft, nearRight, map.getProjection().toScreenLocation(nearRight).x - farLeftPoint.x);
        double axis = halfSize;
        double radius = perMeterRate * axis;
        // With offset at 0.7 of the axis, sqrt equals axis times the square root of 0.51, about
        // 0.714 axis. The ellipse's second semi-axis is therefore about 71 percent of the first.
        double offset = 0.7 * axis;
        double sqrt = Math.sqrt(axis * axis - offset * offset);
        // Ellipse around the center, rotated by the given angle and shifted back along it
        for (int i = 0; i < 360; i++) {
            Point center = map.getProjection().toScreenLocation(new LatLng(fLatLng.latitude, fLatLng.longitude));
            double angle = i * degree;
            // Unrotated ellipse point around the screen center, radius wide and about 0.714 radius
            // tall.
            double ellipseX = center.x + Math.cos(angle) * radius;
            double ellipseY = center.y + sqrt / axis * radius * Math.sin(angle);
            double rotationAngle = rotation * degree;
            // Rotates the point about the center by rotation degrees; because screen y points
            // down, larger angles turn clockwise on screen.
            double rotatedX = center.x + ((ellipseX - center.x) * Math.cos(rotationAngle) - (ellipseY - center.y) * Math.sin(rotationAngle));
            double rotatedY = center.y + ((ellipseX - center.x) * Math.sin(rotationAngle) + (ellipseY - center.y) * Math.cos(rotationAngle));
            // Shifting back by radius along the rotated axis puts the degree-0 point exactly on
            // the center. For i = 0, the rotated point is the center plus radius times the cosine
            // and sine of the rotation, and subtracting the same vector leaves the center. The
            // ellipse therefore touches the center and extends opposite the rotation direction.
            double pointX = rotatedX - Math.cos(rotationAngle) * radius;
            double pointY = rotatedY - radius * Math.sin(rotationAngle);
            // Pixel coordinates are truncated to int before being mapped back to LatLng.
            polygonOptions.add(map.getProjection().fromScreenLocation(new Point((int) pointX, (int) pointY)));
        }
        polygonOptions.strokeWidth(3f);
        polygon = map.addPolygon(polygonOptions);
        polygon.setStrokeColor(context.getResources().getColor(R.color.x8_drone_inface_line));
    }

    /**
     * Removes the previous spiral, its center spoke and its closing line before drawing new ones.
     */
    @Override
    public void animateCamera(boolean clockwise, double latitude, double longitude, double targetLatitude, double targetLongitude, float startRadius, float endRadius, boolean showClosingLine) {
        if (line != null) {
            line.remove();
            line = null;
        }
        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }
        if (dashedLine != null) {
            dashedLine.remove();
            dashedLine = null;
        }
        FLatLng fLatLng = CoordinateConverter.convert(latitude, longitude);
        float bearing = lineStyle.gmsBearing(new LatLng(latitude, longitude), new LatLng(targetLatitude, targetLongitude));
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.pattern(dashPattern2);
        // round is the start circumference divided by 10, clamped to the range 50 to 180. A
        // startRadius of 20 gives 12.57, rounded to 13 and raised to 50; a startRadius of 100
        // gives 63.
        float round = Math.round((startRadius * 2.0f * 3.141592653589793d) / 10.0d);
        if (round < 50.0f) {
            round = 50.0f;
        } else if (round > 180.0f) {
            round = 180.0f;
        }
        double radiusStep = (endRadius - startRadius) / round;
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLng farLeft = visibleRegion.farLeft;
        LatLng nearRight = visibleRegion.nearRight;
        Point farLeftPoint = map.getProjection().toScreenLocation(farLeft);
        float perMeterRate = GmsDistanceUtil.perMeterRate(farLeft, nearRight, map.getProjection().toScreenLocation(nearRight).x - farLeftPoint.x);
        Point centerPoint = map.getProjection().toScreenLocation(new LatLng(fLatLng.latitude, fLatLng.longitude));
        LatLng centerLatLng = map.getProjection().fromScreenLocation(centerPoint);
        // The main line starts at the center, round-tripped through screen coordinates, so its
        // first segment runs from the center to the spiral start.
        polylineOptions.add(centerLatLng);
        LatLng firstLatLng = null;
        LatLng lastLatLng = null;
        // Spiral from the start radius towards the end radius, one point per degree
        for (int i = 0; i <= 360; i++) {
            float step = i;
            // round cancels out here: step / (360 / round) times (endRadius - startRadius) / round
            // equals step / 360 times the radius difference. The radius therefore grows linearly
            // from startRadius at i = 0 to endRadius at i = 360, so a start of 10 and an end of 20
            // give 15 at i = 180. That value is then scaled by perMeterRate and by 1.17.
            float distance = (float) ((startRadius + step / (360.0f / round) * radiusStep) * perMeterRate) * 1.17f;
            float angle;
            // Counter-clockwise angles step down from the bearing and wrap when they fall below 0.
            // Clockwise angles step up and may pass 360, which cos and sin accept.
            if (!clockwise) {
                angle = bearing - step;
                if (angle < 0.0f) {
                    angle += 360.0f;
                }
            } else {
                angle = step + bearing;
            }
            double radians = angle * 0.017453292519943295d;
            int x = (int) (centerPoint.x + Math.cos(radians) * distance);
            int y = (int) (centerPoint.y + distance * Math.sin(radians));
            LatLng fromScreenLocation = map.getProjection().fromScreenLocation(new Point(x, y));
            // firstLatLng and lastLatLng hold the points at 0 and 360 degrees, which the spoke and
            // the closing line use.
            if (i == 0) {
                firstLatLng = map.getProjection().fromScreenLocation(new Point(x, y));
            }
            if (i == 360) {
                lastLatLng = map.getProjection().fromScreenLocation(new Point(x, y));
            }
            polylineOptions.add(fromScreenLocation);
        }
        List<LatLng> arrayList = new ArrayList<>();
        PolylineOptions polylineOptions2 = new PolylineOptions();
        polylineOptions2.pattern(dashPattern2);
        arrayList.add(centerLatLng);
        arrayList.add(firstLatLng);
        polylineOptions2.addAll(arrayList);
        polylineOptions2.color(context.getResources().getColor(R.color.x8_drone_inface_line)).zIndex(50.0f);
        polylineOptions2.width(6);
        // Separate dashed spoke from the center to the spiral start, drawn even when
        // showClosingLine is false.
        dashedLine = map.addPolyline(polylineOptions2);
        // The closing line joins the spiral's start and end points, which lie at the two different
        // radii.
        if (showClosingLine) {
            List<LatLng> arrayList2 = new ArrayList<>();
            PolylineOptions polylineOptions3 = new PolylineOptions();
            polylineOptions3.pattern(dashPattern2);
            arrayList2.add(firstLatLng);
            arrayList2.add(lastLatLng);
            polylineOptions3.addAll(arrayList2);
            polylineOptions3.color(context.getResources().getColor(R.color.x8_drone_inface_line)).zIndex(50.0f);
            polylineOptions3.width(6);
            arcLine = map.addPolyline(polylineOptions3);
        }
        // The spiral is added with width 6 and colored after creation; it has no z-index, unlike
        // the two short lines at 50.
        line = map.addPolyline(polylineOptions.width(6));
        line.setColor(context.getResources().getColor(R.color.x8_drone_inface_line));

    }

    /**
     * Removes only the spiral's three lines, leaving the marker, circle and ellipse.
     */
    @Override
    public void zoomIn() {
        if (line != null) {
            line.remove();
            line = null;
        }
        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }
        if (dashedLine != null) {
            dashedLine.remove();
            dashedLine = null;
        }
    }

    /**
     * Removes every overlay and drops pointData, so the next setCenter creates a new MapPoint.
     */
    @Override
    public void zoomOut() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        if (radialLine != null) {
            radialLine.remove();
            radialLine = null;
        }
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        if (path != null) {
            path.clear();
        }
        if (line != null) {
            line.remove();
            line = null;
        }
        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }
        if (dashedLine != null) {
            dashedLine.remove();
            dashedLine = null;
        }
        pointData = null;
    }

    /**
     * Arguments arrive longitude first but are passed to convert latitude first; the result is the
     * distance in meters between the two converted points.
     */
    @Override
    public float measureDistance(double longitude, double latitude, double longitude2, double latitude2) {
        FLatLng fLatLng = CoordinateConverter.convert(latitude, longitude);
        FLatLng fLatLng2 = CoordinateConverter.convert(latitude2, longitude2);
        LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
        LatLng latLng2 = new LatLng(fLatLng2.latitude, fLatLng2.longitude);
        return (float) GmsDistanceUtil.distance(latLng, latLng2).getMeters();
    }

    /**
     * Removing the circle first makes drawCircle create a new one, so the new radius takes effect;
     * rotateTo alone only recenters an existing circle.
     */
    @Override
    public void panTo(double hdVal, double vdVal, float mBigTimeRadius) {
        if (circle != null) {
            circle.remove();
            circle = null;
        }
        rotateTo(hdVal,vdVal,mBigTimeRadius);
    }

    @Override
    public void rotateTo(double latitude, double longitude, float radius) {
        FLatLng fLatLng = CoordinateConverter.convert(latitude, longitude);
        LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
        drawCircle(latLng.latitude, latLng.longitude, (double) radius);
    }

    /**
     * A new marker is centered on the point, draggable and tagged with a fresh MapPoint; later
     * calls only move it and keep the same MapPoint.
     */
    @Override
    public void setCenter(double latitude, double longitude) {
        FLatLng fLatLng = CoordinateConverter.convert(latitude, longitude);
        LatLng latLng = new LatLng(fLatLng.latitude, fLatLng.longitude);
        if (marker == null) {
            MapMarkerFactory markerFactory = new MapMarkerFactory();
            BitmapDescriptor bitmapDescriptor = markerFactory.createResourceMarker(context, R.drawable.x8_img_ai_follow_point2);
            pointData = new MapPoint();
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
            markerOptions.anchor(0.5f, 0.5f).draggable(true);
            marker = map.addMarker(markerOptions);
            marker.setTag(pointData);
        } else {
            marker.setPosition(latLng);
        }
    }
    /**
     * The radius is used only when the circle is created; later calls move only its center. The
     * stroke uses dashPattern2 and the overlay line color, and the fill uses the inherited
     * colorTransparent.
     */
    public void drawCircle(double latitude, double longitude, double radius) {
        if (circle == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(latitude, longitude))
                    .radius(radius)
                    .strokePattern(dashPattern2)
                    .strokeColor(context.getResources().getColor(R.color.x8_drone_inface_line))
                    .fillColor(colorTransparent)
                    .strokeWidth(lineWidth);
            circle = map.addCircle(circleOptions);
        } else {
            circle.setCenter(new LatLng(latitude, longitude));
        }
    }


}
