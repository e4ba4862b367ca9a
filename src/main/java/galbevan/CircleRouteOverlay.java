/*
 * Draws circle-route guides on an AMap: a draggable center marker, a dotted radius circle and a
 * dotted path around the drone built in screen space. Incoming coordinates pass through
 * CoordinateConverter.convert before they are placed on the map. The circle is built once, and
 * later panTo or rotateTo calls only move it; panTo removes it first, so the next draw uses the
 * new radius. zoomIn removes only the path, while zoomOut removes every drawn object and drops
 * centerPoint. moveCamera and hideLine do nothing.
 */
package galbevan;

import android.content.Context;
import android.graphics.Point;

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
import com.amap.api.maps.model.VisibleRegion;
import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.FLatLng;

import app.image.AmapDistanceUtil;
import app.map.overlay.AbstractMapCamera;
import geo.CoordinateConverter;
import map.model.MapPoint;
import icon.MarkerIconFactory;

import java.util.ArrayList;
import java.util.List;

public class CircleRouteOverlay extends AbstractMapCamera {

    MapPoint centerPoint;
    private AMap aMap;
    private MapLocationManager droneState;
    private Marker centerMarker;
    private Circle radiusCircle;
    private Polyline lineA;
    private Polyline arcLine;
    List<LatLng> points = new ArrayList<>();

    private Context context;


    public CircleRouteOverlay(Context context, AMap aMap, MapLocationManager droneState) {
        this.context = context;
        this.aMap = aMap;
        this.droneState = droneState;
    }

    @Override
    public void hideLine() {
    }

    @Override
    public void moveCamera(double lang, double lat, float zoom, float bearing) {

    }

    @Override
    public void animateCamera(boolean cClockWise, double droneLat, double droneLng, double centerLat, double centerLng, float distance, float baseAngle, boolean soul) {

        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }
        float baseBearing = lineStyle.amapBearing(new LatLng(droneLat, droneLng), new LatLng(centerLat, centerLng));
        FLatLng tempPoint = CoordinateConverter.convert(droneLat, droneLng);
        droneLat = tempPoint.latitude;
        droneLng = tempPoint.longitude;
        PolylineOptions options = new PolylineOptions();

        options.setDottedLine(true);
        // Point count from the circumference at radius distance divided by 10, clamped to 50..180:
        // distance 20 gives 12.6, raised to 50; distance 100 gives 62.8; distance 400 gives 251,
        // lowered to 180.
        double steps = 2.0 * distance * Math.PI / 10.0;
        if (steps < 50) {
            steps = 50;
        } else if (steps > 180) {
            steps = 180;
        }

        // Radius change per step. Over the loop the radius term goes from distance to baseAngle:
        // with distance 30 and baseAngle 50, steps is 50 and pv is 0.4, so at i = 180 the term is
        // 30 + 25 × 0.4 = 40.
        double pv = (baseAngle - distance) / steps;

        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();

        LatLng nearLeft = visibleRegion.farLeft;
        LatLng farRigth = visibleRegion.nearRight;

        Point nearLeftPoint = aMap.getProjection().toScreenLocation(nearLeft);
        Point nearRightPoint = aMap.getProjection().toScreenLocation(farRigth);
        int pixelX = nearRightPoint.x - nearLeftPoint.x;
        // rate converts meters to screen pixels, taken from the horizontal pixel span between the
        // farLeft and nearRight corners of the visible region.
        float rate = AmapDistanceUtil.perMeterRate(nearLeft, farRigth, pixelX);

        Point cDrone = aMap.getProjection().toScreenLocation(new LatLng(droneLat, droneLng));
        // The path starts at the drone's own screen position, converted back to map coordinates.
        options.add(aMap.getProjection().fromScreenLocation(cDrone));

        float angle = 0;
        LatLng firstPoint = null;
        LatLng endPoint = null;
        // Walks 361 one-degree steps. Counter-clockwise angles below 0 wrap by adding 360, while
        // clockwise angles may pass 360, which cos and sin handle.
        for (int i = 0; i <= 360; i++) {

            float radius = (float) ((distance + i / (360 / steps) * pv) * rate);


            if (!cClockWise) {
                angle = baseBearing - i;

                if (angle < 0) {
                    angle = 360 + angle;
                }
            } else {
                angle = baseBearing + i;
            }
            Point center = aMap.getProjection().toScreenLocation(new LatLng(droneLat, droneLng));
            double dx, dy;
            // degrees to radians
            dx = center.x + radius * 1.17f * Math.cos(angle * 0.017453292519943295);
            dy = center.y + radius * 1.17f * Math.sin(angle * 0.017453292519943295);
            // Pixels are truncated to whole values before they are turned back into map
            // coordinates.
            int x = (int) dx;
            int y = (int) dy;

            LatLng latLng = aMap.getProjection().fromScreenLocation(new Point(x, y));
            if (i == 0) {
                firstPoint = aMap.getProjection().fromScreenLocation(new Point(x, y));
            }
            if (i == 360) {
                endPoint = aMap.getProjection().fromScreenLocation(new Point(x, y));
            }
            options.add(latLng);
        }
        // When soul is set, a segment back to the first ring point and then to the last one is
        // appended.
        if (soul) {
            options.add(firstPoint);
            options.add(endPoint);
        }

        arcLine = aMap.addPolyline(options.width(8));
        arcLine.setColor(context.getResources().getColor(R.color.x8_drone_inface_line));
    }

    @Override
    public void zoomIn() {
        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }
    }

    @Override
    public void zoomOut() {
        if (centerMarker != null) {
            centerMarker.remove();
            centerMarker = null;
        }

        if (lineA != null) {
            lineA.remove();
            lineA = null;
        }

        if (radiusCircle != null) {
            radiusCircle.remove();
            radiusCircle = null;
        }

        if (points != null) {
            points.clear();
        }
        if (arcLine != null) {
            arcLine.remove();
            arcLine = null;
        }
        centerPoint = null;
    }

    @Override
    public float measureDistance(double alang, double alat, double blang, double blat) {

        FLatLng aPoint = CoordinateConverter.convert(alat, alang);
        FLatLng bPoint = CoordinateConverter.convert(blat, blang);

        return AMapUtils.calculateLineDistance(new LatLng(aPoint.latitude, aPoint.longitude), new LatLng(bPoint.latitude, bPoint.longitude));

    }

    @Override
    public void panTo(double lat, double lng, float distance) {
        if (radiusCircle != null) {
            radiusCircle.remove();
            radiusCircle = null;
        }
        rotateTo(lat, lng, distance);
    }

    @Override
    public void rotateTo(double lat, double lng, float distance) {
        FLatLng cPoint = CoordinateConverter.convert(lat, lng);
        LatLng latLng = new LatLng(cPoint.latitude, cPoint.longitude);
        drawRadiusCircle(latLng.latitude, latLng.longitude, distance);
    }

    @Override
    public void setCenter(double lat, double lng) {

        FLatLng cPoint = CoordinateConverter.convert(lat, lng);
        LatLng latLng = new LatLng(cPoint.latitude, cPoint.longitude);
        if (centerMarker == null) {
            MarkerIconFactory iconFactory = new MarkerIconFactory();
            BitmapDescriptor des = iconFactory.createDefaultIcon(context, R.drawable.x8_img_ai_follow_point2);
            centerPoint = new MapPoint();
            centerMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(des).anchor(0.5f, 0.5f).draggable(true));
            centerMarker.setObject(centerPoint);
        } else {
            centerMarker.setPosition(latLng);
        }
    }

    /**
     * Radius is fixed when the circle is created; later calls only move its center. Stroke width
     * 10 with dotted type 1.
     */
    public void drawRadiusCircle(double mission_lat, double mission_lng, double radius) {
        if (radiusCircle == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(mission_lat, mission_lng))
                    .radius(radius)
                    .strokeColor(colorOrange) //边框颜色
                    .fillColor(colorTransparent) // 填充颜色
                    .setStrokeDottedLineType(1)
                    .strokeWidth(10);
            radiusCircle = aMap.addCircle(circleOptions);
        } else {
            radiusCircle.setCenter(new LatLng(mission_lat, mission_lng));
        }
    }

}
