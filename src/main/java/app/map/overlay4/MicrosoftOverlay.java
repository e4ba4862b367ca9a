/*
 * Draws circles, free polygons and nine-point regions as MapPolygon elements in one
 * MapElementLayer that the constructor attaches to the MapView. Colors and arcCalculator come from
 * MapColorPalette, and every path is a TerrainGeopath, so outlines use the TERRAIN altitude
 * reference. Drawn polygons and circles are kept in two lists, never cleared, which isAreaFree and
 * isNewCircle scan so that repeated input is skipped.
 */
package app.map.overlay4;

import android.graphics.Color;
import app.map.overlay2.MapColorPalette;
import com.amap.api.maps.model.PolygonOptions;
import com.microsoft.maps.Geocircle;
import com.microsoft.maps.Geopath;
import com.microsoft.maps.Geoposition;
import com.microsoft.maps.MapElementLayer;
import com.microsoft.maps.MapPolygon;
import com.microsoft.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MicrosoftOverlay extends MapColorPalette {

    private MapView mapView;
    /**
     * Created and attached once in the constructor; every element this class draws is added to it.
     */
    private MapElementLayer layer;
    /**
     * Region and free polygons, each given exactly one path, which is what isAreaFree reads.
     */
    private List<MapPolygon> polygons = new ArrayList<>();
    private List<MapPolygon> circlePolygons = new ArrayList<>();//绘制成区域后，就不能再绘制了


    public MicrosoftOverlay(MapView mapView) {
        super();
        this.mapView = mapView;
        layer = new MapElementLayer();
        this.mapView.getLayers().add(layer);
    }


    /**
     * Each circlePolygons entry comes from drawCircle with a single Geocircle shape, which keeps
     * the cast of shape 0 valid. A match needs exact == on both centre coordinates and on the
     * radius, checked against the rTwo and the rOne circle of every earlier call.
     */
    private boolean isNewCircle(Geoposition position, int r) {
        boolean free = true;
        for (MapPolygon polygon : circlePolygons) {
            Geocircle shape = (Geocircle) polygon.getShapes().get(0);
            if (shape != null)
                if (shape.getCenter().getLatitude() == position.getLatitude()
                        && position.getLongitude() == shape.getCenter().getLongitude()
                        && shape.getRadius() == r)
                    free = false;
        }

        return free;
    }

    /**
     * Copies path 0 of each stored polygon into a list and returns false when it shares any
     * Geoposition with pos by equals. An empty pos returns true.
     */
    private boolean isAreaFree(Geoposition[] pos) {

        for (MapPolygon polygon : polygons) {
            List<Geoposition> geoposList = new ArrayList<>();
            Geopath p = polygon.getPaths().get(0);
            for (int i = 0; i < p.size() ; i++) {
                Geoposition g = p.get(i);
                geoposList.add(g);
            }
            if (!Collections.disjoint(geoposList, Arrays.asList(pos))) return false;
        }

        return true;
    }


    /**
     * pos needs at least nine entries with pos[0] as the centre; fewer throws
     * ArrayIndexOutOfBoundsException.
     */
    public void drawRegion(Geoposition[] pos) {

        if (!isAreaFree(pos)) {

            return;
        }

        PolygonOptions m2 = new PolygonOptions();

        List<Geoposition> positions = new ArrayList<>();

        //圆心
        Geoposition point = pos[0];
        Geoposition g1 = pos[1];
        Geoposition g2 = pos[2];
        Geoposition g3 = pos[3];
        Geoposition g4 = pos[4];
        Geoposition g5 = pos[5];
        Geoposition g6 = pos[6];
        Geoposition g7 = pos[7];
        Geoposition g8 = pos[8];

        double[] gp4 = arcCalculator.mirrorPoint(g4.getLatitude(), g4.getLongitude(), point.getLatitude(), point.getLongitude());
        Geoposition gp44 = new Geoposition(gp4[0], gp4[1]);

        double[] gp3 = arcCalculator.mirrorPoint(g3.getLatitude(), g3.getLongitude(), point.getLatitude(), point.getLongitude());
        Geoposition gp33 = new Geoposition(gp3[0], gp3[1]);

        double[] gp2 = arcCalculator.mirrorPoint(g2.getLatitude(), g2.getLongitude(), point.getLatitude(), point.getLongitude());
        Geoposition gp22 = new Geoposition(gp2[0], gp2[1]);

        double[] gp7 = arcCalculator.mirrorPoint(g7.getLatitude(), g7.getLongitude(), point.getLatitude(), point.getLongitude());
        Geoposition gp77 = new Geoposition(gp7[0], gp7[1]);

        double[] gp6 = arcCalculator.mirrorPoint(g6.getLatitude(), g6.getLongitude(), point.getLatitude(), point.getLongitude());
        Geoposition gp66 = new Geoposition(gp6[0], gp6[1]);

        double[] gp5 = arcCalculator.mirrorPoint(g5.getLatitude(), g5.getLongitude(), point.getLatitude(), point.getLongitude());
        Geoposition gp55 = new Geoposition(gp5[0], gp5[1]);

        double[] gp1 = arcCalculator.mirrorPoint(g1.getLatitude(), g1.getLongitude(), point.getLatitude(), point.getLongitude());
        Geoposition gp11 = new Geoposition(gp1[0], gp1[1]);

        double[] gp8 = arcCalculator.mirrorPoint(g8.getLatitude(), g8.getLongitude(), point.getLatitude(), point.getLongitude());
        Geoposition gp88 = new Geoposition(gp8[0], gp8[1]);


        // Outline order: g4, g5, arc g6 to g7, arc gp2 to gp3, gp4, gp5, arc gp6 to gp7, arc g2 to
        // g3, each arc row read as {latitude, longitude}.
        positions.add(g4);
        positions.add(g5);

        double[][] mm = arcCalculator.arcPoints(g6.getLatitude(), g6.getLongitude(), g7.getLatitude(), g7.getLongitude(), point.getLatitude(), point.getLongitude());


        for (int i = 0; i < mm.length; i++) {
            positions.add(new Geoposition(mm[i][0], mm[i][1]));
        }

        double[][] der = arcCalculator.arcPoints(gp22.getLatitude(), gp22.getLongitude(), gp33.getLatitude(), gp33.getLongitude(), point.getLatitude(), point.getLongitude());

        for (int i = 0; i < der.length; i++) {
            positions.add(new Geoposition(der[i][0], der[i][1]));
        }

        positions.add(gp44);
        positions.add(gp55);

        double[][] sss = arcCalculator.arcPoints(gp66.getLatitude(), gp66.getLongitude(), gp77.getLatitude(), gp77.getLongitude(), point.getLatitude(), point.getLongitude());


        for (int i = 0; i < sss.length; i++) {
            positions.add(new Geoposition(sss[i][0], sss[i][1]));
        }

        double[][] kl = arcCalculator.arcPoints(g2.getLatitude(), g2.getLongitude(), g3.getLatitude(), g3.getLongitude(), point.getLatitude(), point.getLongitude());


        for (int i = 0; i < kl.length; i++) {
            positions.add(new Geoposition(kl[i][0], kl[i][1]));
        }


        // The outline becomes a soft red polygon with zero stroke width.
        MapPolygon aPolygon = new MapPolygon();
        aPolygon.setPaths(Arrays.asList(new TerrainGeopath(positions)));
        aPolygon.setStrokeWidth(0);
        aPolygon.setStrokeColor(redColor);
        aPolygon.setFillColor(softRedColor);


        // The gray quadrilateral g1, g8, gp1, gp8 gets no hole here, so it stays a full shape.
        List<Geoposition> positionm = new ArrayList<>();

        positionm.add(g1);

        positionm.add(g8);
        positionm.add(gp11);
        positionm.add(gp88);


        MapPolygon iPolygon = new MapPolygon();
        iPolygon.setPaths(Arrays.asList(new TerrainGeopath(positionm)));
        iPolygon.setStrokeWidth(0);
        iPolygon.setStrokeColor(Color.RED);
        iPolygon.setFillColor(grayColor);

        // The gray polygon is added to the layer before the red one; both are stored, so a repeat
        // with the same array returns early through pos[1].
        layer.getElements().add(iPolygon);
        polygons.add(iPolygon);

        layer.getElements().add(aPolygon);
        polygons.add(aPolygon);
    }


    /**
     * The rTwo circle is a full gray disc with no hole, and the rOne circle is added after it.
     * Only rOne is checked against earlier circles.
     */
    public void drawCircle(Geoposition point, int rOne, int rTwo, boolean show) {


        if (!isNewCircle(point, rOne)) {

            return;
        }

        Geocircle geocircle1 = new Geocircle(point, rTwo);


        MapPolygon myPolygon = new MapPolygon();
        myPolygon.setShapes(Arrays.asList(geocircle1));
        myPolygon.setStrokeWidth(0);
        // The stroke is set dashed while its width is 0.
        myPolygon.setStrokeDashed(true);

        myPolygon.setFillColor(grayColor);

        myPolygon.setStrokeColor(redColor);

        layer.getElements().add(myPolygon);

        circlePolygons.add(myPolygon);

        Geocircle geocircle2 = new Geocircle(point, rOne);


        MapPolygon myPolygon2 = new MapPolygon();
        myPolygon2.setShapes(Arrays.asList(geocircle2));
        myPolygon2.setStrokeWidth(1);
        myPolygon2.setStrokeDashed(true);

        myPolygon2.setStrokeColor(grayColor);
        // show gives a soft green fill, green stroke and zIndex 100, otherwise soft red, red and
        // zIndex 0; the grayColor stroke above never survives.
        if (show) {
            myPolygon2.setFillColor(softGreenColor);
            myPolygon2.setStrokeColor(greenColor);

            myPolygon2.setZIndex(100);
        } else {

            myPolygon2.setFillColor(softRedColor);
            myPolygon2.setStrokeColor(redColor);
            myPolygon2.setZIndex(0);
        }

        layer.getElements().add(myPolygon2);

        circlePolygons.add(myPolygon2);


    }


    /**
     * Draws pos as one path, in the given order. When clear is true the fill is softRedColor,
     * otherwise grayColor. The call is skipped if any vertex is shared with a stored polygon.
     */
    public void drawPolygon(Geoposition[] pos, boolean clear) {
        if (!isAreaFree(pos)) {

            return;
        }

        MapPolygon aPolygon = new MapPolygon();

        aPolygon.setStrokeWidth(0);

        aPolygon.setStrokeColor(redColor);
        if (clear) {
            aPolygon.setFillColor(softRedColor);
        } else {
            aPolygon.setFillColor(grayColor);
        }
        // pos becomes one TerrainGeopath in its given order; an empty pos passes isAreaFree and
        // still adds a polygon.
        aPolygon.setPaths(Arrays.asList(new TerrainGeopath(Arrays.asList(pos))));
        layer.getElements().add(aPolygon);
        polygons.add(aPolygon);


    }


}
