/*
 * Draws AI-follow overlays on the map through the AbstractMapCamera callbacks: a dashed spiral
 * around a center, a dashed circle, and a follow-point icon. It keeps one instance of each shape
 * in its own element layer and removes the old shape before drawing a new one, so at most one of
 * each is visible. Incoming coordinates go through CoordinateConverter before they are drawn or
 * measured. zoomOut removes all of them and resets the follow state, and zoomIn removes only the
 * spiral.
 */
package app.fentalia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.FLatLng;
import com.microsoft.maps.GeoboundingBox;
import com.microsoft.maps.Geocircle;
import com.microsoft.maps.Geopoint;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapIcon;
import com.microsoft.maps.MapImage;
import com.microsoft.maps.MapPolygon;
import com.microsoft.maps.MapPolyline;
import com.microsoft.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.AppLog;
import app.map.overlay.AbstractMapCamera;
import app.map.shape.TerrainGeopath;
import app.map.shape.TerrainGeopoint;
import app.marker.MapMarkerBitmapFactory;
import app.image.GeoDistanceUtil;
import geo.CoordinateConverter;
import map.model.MapPoint;

public class MapOverlayLayer extends AbstractMapCamera {

    /**
     * Cleared by zoomOut together with the drawn shapes.
     */
    List<Geoposition> path = new ArrayList<>();
    private LocationOverlay locator;
    private Context context;
    private MapElementLayer elementLayer;
    private MapIcon followIcon;
    private MapPolygon circleShape;
    private MapPolyline sectorLine;

    /**
     * Created when the follow icon is first made and attached to it as its tag; zoomOut sets it
     * back to null.
     */
    MapPoint followState;
    private MapView mapView;

    /**
     * Adds a separate element layer, so clearing these shapes never touches the icons of
     * LocationOverlay.
     */
    public MapOverlayLayer(Context context, MapView mapView, LocationOverlay locator) {
        this.context = context;
        this.mapView = mapView;
        this.locator = locator;

        elementLayer = new MapElementLayer();
        mapView.getLayers().add(elementLayer);
    }

    @Override
    public void hideLine() {
    }

    @Override
    public void moveCamera(double lat, double lng, float startRadius, float endRadius) {
    }

    /**
     * Draws a sector based on the given parameters
     *
     * @param clockwiseTurn Whether the sector should be drawn clockwise
     * @param centerLat Center point latitude
     * @param centerLng Center point longitude
     * @param endLat End point latitude determining sector direction
     * @param endLng End point longitude determining sector direction
     * @param startRadius Starting radius of the sector in meters
     * @param endRadius Ending radius of the sector in meters
     * @param addBoundaryEdges Whether to append the first and last arc points to the path again
     */
    @Override
    public void animateCamera(boolean clockwiseTurn, double centerLat, double centerLng,
                              double endLat, double endLng, float startRadius, float endRadius,
                              boolean addBoundaryEdges) {
        // Remove existing sector line if present
        if (sectorLine != null) {
            elementLayer.getElements().remove(sectorLine);
            sectorLine = null;
        }

        // Calculate center and end points
        Geoposition centerPoint = new Geoposition(centerLat, centerLng);
        // The bearing is taken from the unconverted coordinates, before the center is replaced by
        // its converted value below.
        Geoposition endPoint = new Geoposition(endLat, endLng);

        // Calculate angle between center and end points
        float inputAngle = arrowStyle.bearing(centerPoint, endPoint);

        // Convert coordinates to appropriate coordinate system
        FLatLng centerLatLng = CoordinateConverter.convert(centerLat, centerLng);
        centerLat = centerLatLng.latitude;
        centerLng = centerLatLng.longitude;

        // Create new sector line
        sectorLine = new MapPolyline();
        sectorLine.setStrokeDashed(true);
        sectorLine.setStrokeWidth(1);

        // Calculate number of segments for smooth curve drawing
        double curveLength = (2 * startRadius * Math.PI) / 10;
        // Clamps the segment count to the range 50 to 180. A startRadius of 100 gives 2 * 100 * π
        // / 10 ≈ 62.8, which stays as it is, while a radius of 10 gives about 6.3, which becomes
        // 50.
        double segments = curveLength < 50 ? 50 : (curveLength > 180 ? 180 : curveLength);
        // The segment count cancels out in the loop: angle / (360 / segments) * radiusIncrement
        // equals angle / 360 * (endRadius - startRadius). So with radii 100 and 200, angle 180
        // gives 150 and angle 360 reaches endRadius.
        double radiusIncrement = (endRadius - startRadius) / segments;

        // Calculate pixel-to-meter ratio
        GeoboundingBox viewport = mapView.getBounds();
        Geoposition northWest = viewport.getNorthwestCorner();
        Geoposition southEast = viewport.getSoutheastCorner();

        try {
            Point northWestPoint = mapView.getOffsetFromLocation(new TerrainGeopoint(northWest));
            Point southEastPoint = mapView.getOffsetFromLocation(new TerrainGeopoint(southEast));

            // If either corner cannot be mapped to screen pixels, nothing is drawn, and the
            // previous sector has already been removed.
            if (southEastPoint == null || northWestPoint == null) return;

            int pixelWidth = southEastPoint.x - northWestPoint.x;
            // Takes the pixel width between the viewport corners and the corners themselves, so
            // radii in meters can be turned into pixel offsets below.
            float metersPerPixel = GeoDistanceUtil.perMeterRate(northWest, southEast, pixelWidth);

            // Get center point pixel coordinates
            Point centerPixel = mapView.getOffsetFromLocation(new TerrainGeopoint(centerLat, centerLng));
            if (centerPixel == null) return;

            // The center goes through a pixel round trip so the first path point matches the
            // screen grid that the arc points are built on.
            Geopoint centerGeopoint = mapView.getLocationFromOffset(centerPixel);
            Geoposition centerGeoposition = centerGeopoint.getPosition();

            // Initialize path points
            List<Geoposition> currentPath = new ArrayList<>();
            currentPath.add(centerGeoposition);

            Geopoint lastPoint = null;
            Geopoint endPointGeo = null;

            // Walk a full turn while the radius grows from startRadius towards endRadius
            for (int angle = 0; angle <= 360; angle++) {
                // The meter radius for this step is scaled by the rate from perMeterRate and by
                // 1.17 to give a pixel distance from the center.
                float radiusPixels = (float) ((startRadius + angle / (360.0 / segments) * radiusIncrement) * metersPerPixel) * 1.17f;
                float direction;
                if (!clockwiseTurn) {
                    // Counterclockwise directions are wrapped once into the range 0 to 360, so
                    // inputAngle 30 at angle 90 gives -60, which becomes 300. Clockwise values may
                    // go past 360, which cos and sin accept.
                    direction = inputAngle - angle;
                    if (direction < 0) {
                        direction += 360;
                    }
                } else {
                    direction = angle + inputAngle;
                }

                // The center offset is fetched again on every step; a null result on any step
                // stops the whole drawing.
                Point centerOffset = mapView.getOffsetFromLocation(new TerrainGeopoint(centerLat, centerLng));
                if (centerOffset == null) return;

                double radians = direction * (Math.PI / 180);
                int pointX = (int) (centerOffset.x + Math.cos(radians) * radiusPixels);
                int pointY = (int) (centerOffset.y + radiusPixels * Math.sin(radians));

                Geopoint arcPoint = new TerrainGeopoint(mapView.getLocationFromOffset(new Point(pointX, pointY)));
                // Stores the first and last arc points for the optional closing edges; the loop
                // adds 361 arc points after the center.
                if (angle == 0) {
                    endPointGeo = new TerrainGeopoint(mapView.getLocationFromOffset(new Point(pointX, pointY)));
                }
                if (angle == 360) {
                    lastPoint = new TerrainGeopoint(mapView.getLocationFromOffset(new Point(pointX, pointY)));
                }
                currentPath.add(arcPoint.getPosition());
            }

            // Append the first and last arc points if needed
            if (addBoundaryEdges) {
                // Appends the angle-0 point and then the angle-360 point, so the line runs back
                // across the gap between the start and the end of the spiral.
                currentPath.add(endPointGeo.getPosition());
                currentPath.add(lastPoint.getPosition());
            }

            // Set sector line properties
            sectorLine.setPath(new TerrainGeopath(currentPath));
            sectorLine.setStrokeColor(context.getResources().getColor(R.color.x8_drone_inface_line));

            elementLayer.getElements().add(sectorLine);

        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught and logged; in that case the new sector is
            // not added to the layer.
            AppLog.debug("zero","IllegalArgumentException error: " + e.getMessage());
        }
    }

    @Override
    public void zoomIn() {
        // Removes only the spiral; the circle and the follow icon stay on the map.
        if (sectorLine != null) {
            elementLayer.getElements().remove(sectorLine);
            sectorLine = null;
        }
    }

    @Override
    public void zoomOut() {
        // Resets every overlay this class owns, so the next setCenter builds a fresh icon and a
        // new MapPoint.
        if (followIcon != null) {
            elementLayer.getElements().remove(followIcon);
            followIcon = null;
        }
        if (circleShape != null) {
            elementLayer.getElements().remove(circleShape);
            circleShape = null;
        }
        if (path != null) {
            path.clear();
        }
        if (sectorLine != null) {
            elementLayer.getElements().remove(sectorLine);
            sectorLine = null;
        }
        followState = null;
    }

    @Override
    public float measureDistance(double startLon, double startLat, double endLon, double endLat) {
        // Parameters arrive longitude first, but the converter takes latitude first. The result is
        // AMap's straight-line distance between the two converted points, in meters.
        FLatLng startLL = CoordinateConverter.convert(startLat, startLon);
        FLatLng endLL = CoordinateConverter.convert(endLat, endLon);
        LatLng startAMapLL = new LatLng(startLL.latitude, startLL.longitude);
        LatLng endAMapLL = new LatLng(endLL.latitude, endLL.longitude);
        return AMapUtils.calculateLineDistance(startAMapLL, endAMapLL);
    }

    @Override
    public void panTo(double lat, double lng, float zoomLevel) {
        // Removes the old circle, then redraws through rotateTo, which passes zoomLevel on as the
        // circle radius.
        if (circleShape != null) {
            elementLayer.getElements().remove(circleShape);
            circleShape = null;
        }
        rotateTo(lat, lng, zoomLevel);
    }

    @Override
    public void rotateTo(double lat, double lng, float radius) {
        // Converts the center before drawing; the third argument is used as the Geocircle radius.
        FLatLng LL = CoordinateConverter.convert(lat, lng);
        Geoposition geoposition = new Geoposition(LL.latitude, LL.longitude);
        drawCircle(geoposition.getLatitude(), geoposition.getLongitude(), radius);
    }

    /**
     * Drawn with the coordinates as given, so callers must pass values that are already converted.
     * An existing circle is replaced, so only one is shown at a time.
     */
    public void drawCircle(double lat, double lng, double radius) {
        if (circleShape != null) {
            elementLayer.getElements().remove(circleShape);
            circleShape = null;
        }

        Geocircle circle = new Geocircle(new Geoposition(lat, lng), radius);
        Geocircle[] polygonShapes = { circle };

        circleShape = new MapPolygon();
        circleShape.setShapes(Arrays.asList(polygonShapes));
        circleShape.setStrokeColor(colorOrange);
        circleShape.setFillColor(colorTransparent);
        circleShape.setStrokeDashed(true);
        circleShape.setStrokeWidth(1);

        elementLayer.getElements().add(circleShape);
    }

    @Override
    public void setCenter(double lat, double lng) {
        // The first call creates the icon and its MapPoint tag, and later calls only move it to
        // the new converted point.
        FLatLng LL = CoordinateConverter.convert(lat, lng);
        TerrainGeopoint geopoint = new TerrainGeopoint(LL.latitude, LL.longitude);

        if (followIcon == null) {
            MapMarkerBitmapFactory bitmapFactory = new MapMarkerBitmapFactory();
            Bitmap location_bgBitmap = bitmapFactory.loadBitmap(context, R.drawable.x8_img_ai_follow_point2);

            followState = new MapPoint();
            followIcon = new MapIcon();
            followIcon.setLocation(geopoint);
            followIcon.setImage(new MapImage(location_bgBitmap));
            // The bottom-center anchor places the tip of the marker image on the follow point.
            followIcon.setNormalizedAnchorPoint(new PointF(0.5f, 1.0f));
            elementLayer.getElements().add(followIcon);
            // The tag ties the icon to followState, so code that reads a tapped element's tag can
            // identify the follow point.
            followIcon.setTag(followState);
        } else {
            followIcon.setLocation(geopoint);
        }
    }

}
