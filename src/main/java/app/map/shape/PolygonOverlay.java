/*
 * Draws circles, polygons and sectors as MapPolygon elements on one MapElementLayer, which the
 * constructor attaches to the given MapView. Circles go into circlePolygons, and plain polygons
 * and sectors go into polygons. Each add method first checks its list and returns without drawing
 * if the new shape repeats an existing one. addSector builds a two-polygon figure from nine input
 * points, using the styleHelper and colors inherited from MapColorScheme. Nothing here removes
 * elements, so both lists and the layer only grow.
 */
package app.map.shape;

import android.graphics.Color;

import com.amap.api.maps.model.PolygonOptions;
import com.microsoft.maps.Geocircle;
import com.microsoft.maps.Geopath;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapPolygon;
import com.microsoft.maps.MapView;

import app.map.overlay.MapColorScheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PolygonOverlay extends MapColorScheme {

    private MapView mapView;
    private MapElementLayer elementLayer;
    /**
     * Each entry has exactly one path, set by addPolygon or addSector, and isClearOfPolygons
     * relies on that when it reads path 0.
     */
    private List<MapPolygon> polygons = new ArrayList<>();
    /**
     * Holds both circles from every addCircle call: the outer one at secRadius and the inner one
     * at radius, each with a single Geocircle shape.
     */
    private List<MapPolygon> circlePolygons = new ArrayList<>();

    public PolygonOverlay(MapView mapView) {
        this.mapView = mapView;
        // The layer is created and attached once, and every shape this class draws is added to it.
        elementLayer = new MapElementLayer();
        this.mapView.getLayers().add(elementLayer);
    }

    /**
     * Returns false if any stored circle has exactly the same center latitude, longitude and
     * radius, compared with ==, so a center that differs only by rounding counts as new. Outer
     * circles are in the list too, so a radius equal to an earlier secRadius also matches: after
     * addCircle(p, 50, 80, true), a call with radius 80 at p is skipped.
     */
    private boolean isNewCircle(Geoposition geoposition, int radius) {
        boolean result = true;
        for (MapPolygon polygon : circlePolygons) {
            // The cast holds because addCircle gives each stored polygon a single Geocircle shape.
            Geocircle circle = (Geocircle) polygon.getShapes().get(0);
            if (circle != null) {
                Geoposition center = circle.getCenter();
                if (center.getLatitude() == geoposition.getLatitude()) {
                    if (geoposition.getLongitude() == center.getLongitude()) {
                        if (circle.getRadius() == radius) {
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Draws two concentric circles around geoposition, an outer one of radius secRadius and an
     * inner one of radius. mode picks the inner circle's colors and z-index: green with z 100 when
     * true, light pink with z 0 when false. The whole call is skipped when isNewCircle finds a
     * stored circle with the same center and radius.
     */
    public void addCircle(Geoposition geoposition, int radius, int secRadius, boolean mode) {
        if (!isNewCircle(geoposition, radius)) {
            return;
        }
        Geocircle[] circleArray = {new Geocircle(geoposition, secRadius)};
        MapPolygon outerCircle = new MapPolygon();
        outerCircle.setShapes(Arrays.asList(circleArray));
        outerCircle.setStrokeWidth(0);
        outerCircle.setStrokeDashed(true);
        outerCircle.setFillColor(colorGray);
        outerCircle.setStrokeColor(colorRed);
        elementLayer.getElements().add(outerCircle);
        circlePolygons.add(outerCircle);
        Geocircle[] innerCircleArray = {new Geocircle(geoposition, radius)};
        MapPolygon innerCircle = new MapPolygon();
        innerCircle.setShapes(Arrays.asList(innerCircleArray));
        innerCircle.setStrokeWidth(1);
        innerCircle.setStrokeDashed(true);
        // This gray stroke is replaced in both branches below.
        innerCircle.setStrokeColor(colorGray);
        if (mode) {
            innerCircle.setFillColor(colorGreen);
            innerCircle.setStrokeColor(colorDarkGreen);
            innerCircle.setZIndex(100);
        } else {
            innerCircle.setFillColor(colorPinkLight);
            innerCircle.setStrokeColor(colorRed);
            innerCircle.setZIndex(0);
        }
        // The outer circle is added to the layer and the list before the inner one.
        elementLayer.getElements().add(innerCircle);
        circlePolygons.add(innerCircle);
    }

    /**
     * Compares only the vertices of each stored polygon's first path with the input points, using
     * Collections.disjoint and so Geoposition equality; one shared point is enough to return
     * false. Input points that fall inside a stored polygon without matching a vertex do not
     * count. With no stored polygons the result is true.
     */
    private boolean isClearOfPolygons(Geoposition[] geopositions) {
        for (MapPolygon polygon : polygons) {
            List<Geoposition> polygonPoints = new ArrayList<>();
            List<Geopath> polygonPaths = polygon.getPaths();
            // get(0) relies on every stored polygon having one path.
            Geopath firstPath = polygonPaths.get(0);
            for (int i = 0; i < firstPath.size(); i++) {
                polygonPoints.add(firstPath.get(i));
            }
            if (!Collections.disjoint(polygonPoints, Arrays.asList(geopositions))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds one closed shape through geopositions in the given order, filled light pink when
     * drawMode is true and gray otherwise. The call is skipped entirely if any point equals a
     * vertex of an existing polygon.
     */
    public void addPolygon(Geoposition[] geopositions, boolean drawMode) {
        if (!isClearOfPolygons(geopositions)) {
            return;
        }
        MapPolygon mapPolygon = new MapPolygon();
        mapPolygon.setStrokeWidth(0);
        mapPolygon.setStrokeColor(colorRed);
        if (drawMode) {
            mapPolygon.setFillColor(colorPinkLight);
        } else {
            mapPolygon.setFillColor(colorGray);
        }
        // TerrainGeopath measures the outline's altitude against terrain.
        mapPolygon.setPaths(Arrays.asList(new TerrainGeopath(Arrays.asList(geopositions))));
        elementLayer.getElements().add(mapPolygon);
        polygons.add(mapPolygon);
    }

    /**
     * Needs at least nine points, or it throws ArrayIndexOutOfBoundsException: index 0 is the
     * center passed to every mirrorPoint and curvePoints call, and indexes 1 to 8 are the shape
     * points. The duplicate check uses only these input points, not the mirrored or curve points
     * derived below. It draws a pink outline polygon and a gray four-point inner polygon, and
     * stores both in polygons.
     */
    public void addSector(Geoposition[] geopositions) {
        if (!isClearOfPolygons(geopositions)) {
            return;
        }
        PolygonOptions polygonOptions = new PolygonOptions();
        List<Geoposition> list = new ArrayList<>();
        Geoposition a_position = geopositions[0];
        Geoposition position2 = geopositions[1];
        Geoposition position3 = geopositions[2];
        Geoposition right3 = geopositions[3];
        Geoposition right4 = geopositions[4];
        Geoposition position6 = geopositions[5];
        Geoposition position7 = geopositions[6];
        Geoposition right7 = geopositions[7];
        Geoposition right8 = geopositions[8];
        // Mirrors each of the eight shape points (indexes 1 to 8) against a_position, reading each
        // result as a latitude, longitude pair.
        double[] drCoord = styleHelper.mirrorPoint(right4.getLatitude(), right4.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        Geoposition rightPos4 = new Geoposition(drCoord[0], drCoord[1]);
        double[] drCoord2 = styleHelper.mirrorPoint(right3.getLatitude(), right3.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        Geoposition rightPos3 = new Geoposition(drCoord2[0], drCoord2[1]);
        double[] drCoord3 = styleHelper.mirrorPoint(position3.getLatitude(), position3.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        Geoposition pos3 = new Geoposition(drCoord3[0], drCoord3[1]);
        double[] drCoord4 = styleHelper.mirrorPoint(right7.getLatitude(), right7.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        Geoposition rightPos7 = new Geoposition(drCoord4[0], drCoord4[1]);
        double[] drCoord5 = styleHelper.mirrorPoint(position7.getLatitude(), position7.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        Geoposition pos7 = new Geoposition(drCoord5[0], drCoord5[1]);
        double[] drCoord6 = styleHelper.mirrorPoint(position6.getLatitude(), position6.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        Geoposition pos6 = new Geoposition(drCoord6[0], drCoord6[1]);
        double[] drCoord7 = styleHelper.mirrorPoint(position2.getLatitude(), position2.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        Geoposition pos2 = new Geoposition(drCoord7[0], drCoord7[1]);
        double[] drCoord8 = styleHelper.mirrorPoint(right8.getLatitude(), right8.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        Geoposition rightPos8 = new Geoposition(drCoord8[0], drCoord8[1]);
        // The outline runs in this order: input points 4 and 5, the curve from point 6 to point 7,
        // the curve between mirrored points 2 and 3, mirrored points 4 and 5, the curve between
        // mirrored points 6 and 7, and last the curve from point 2 to point 3. Reordering these
        // steps changes the outline.
        list.add(right4);
        list.add(position6);
        // curvePoints gets a start point, an end point and a_position, and returns rows read as
        // latitude, longitude; every row is appended in order.
        double[][] drList = styleHelper.curvePoints(position7.getLatitude(), position7.getLongitude(), right7.getLatitude(), right7.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        for (int i = 0; i < drList.length; i++) {
            list.add(new Geoposition(drList[i][0], drList[i][1]));
        }
        double[][] drList2 = styleHelper.curvePoints(pos3.getLatitude(), pos3.getLongitude(), rightPos3.getLatitude(), rightPos3.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        for (int i2 = 0; i2 < drList2.length; i2++) {
            list.add(new Geoposition(drList2[i2][0], drList2[i2][1]));
        }
        list.add(rightPos4);
        list.add(pos6);
        double[][] drList3 = styleHelper.curvePoints(pos7.getLatitude(), pos7.getLongitude(), rightPos7.getLatitude(), rightPos7.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        for (int i3 = 0; i3 < drList3.length; i3++) {
            list.add(new Geoposition(drList3[i3][0], drList3[i3][1]));
        }
        double[][] drList4 = styleHelper.curvePoints(position3.getLatitude(), position3.getLongitude(), right3.getLatitude(), right3.getLongitude(), a_position.getLatitude(), a_position.getLongitude());
        for (int i4 = 0; i4 < drList4.length; i4++) {
            list.add(new Geoposition(drList4[i4][0], drList4[i4][1]));
        }
        MapPolygon sectorPolygon = new MapPolygon();
        sectorPolygon.setPaths(Arrays.asList(new TerrainGeopath(list)));
        sectorPolygon.setStrokeWidth(0);
        sectorPolygon.setStrokeColor(colorRed);
        sectorPolygon.setFillColor(colorPinkLight);
        // The inner polygon alternates input and mirrored points: point 1, point 8, mirrored point
        // 1, mirrored point 8.
        List<Geoposition> innerList = new ArrayList<>();
        innerList.add(position2);
        innerList.add(right8);
        innerList.add(pos2);
        innerList.add(rightPos8);
        MapPolygon innerPolygon = new MapPolygon();
        innerPolygon.setPaths(Arrays.asList(new TerrainGeopath(innerList)));
        innerPolygon.setStrokeWidth(0);
        innerPolygon.setStrokeColor(Color.RED);
        innerPolygon.setFillColor(colorGray);
        // The inner polygon goes into the layer and the list before the sector polygon.
        elementLayer.getElements().add(innerPolygon);
        polygons.add(innerPolygon);
        elementLayer.getElements().add(sectorPolygon);
        polygons.add(sectorPolygon);
    }
}
