/*
 * Draws overlays on an AMap map: a ring with an inner circle, a free polygon, and a region built
 * from nine points plus arc samples. Colors and arcCalculator are inherited from MapColorPalette.
 * Every Polygon and Circle added is kept in a list that is never cleared. drawPolygon and
 * drawRegion share the polygon list, so a vertex placed by either blocks any later polygon or
 * region that reuses it; drawCircle checks the circle list by centre and radius.
 */
package app.map.overlay4;

import android.graphics.Color;
import app.map.overlay2.MapColorPalette;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BaseHoleOptions;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleHoleOptions;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonHoleOptions;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AmapOverlay extends MapColorPalette {

    /**
     * Receives two polygons per drawRegion call and one per drawPolygon call; isAreaFree scans all
     * of them.
     */
    private List<Polygon> polygons = new ArrayList<>();
    /**
     * Receives both circles of each drawCircle call, the ring of radius rTwo and the inner circle
     * of radius rOne.
     */
    private List<Circle> circles = new ArrayList<>();
    private AMap map;

    public AmapOverlay(AMap map) {
        super();
        this.map = map;
    }

    /**
     * Returns false when any stored circle matches centre and radius r exactly with ==, so a
     * centre that differs only by rounding counts as new. Both circles of a call are stored:
     * drawCircle(p, 50, 80, ...) followed by drawCircle(p, 80, 120, ...) skips the second call,
     * because the first stored a ring of radius 80 at p.
     */
    private boolean isNewCircle(LatLng position, int r) {
        boolean free = true;
        for (Circle circle : circles
        ) {
            LatLng latLng = circle.getCenter();
            if (latLng.latitude == position.latitude
                    && position.longitude == latLng.longitude
                    && circle.getRadius() == r)
                free = false;

        }

        return free;
    }


    /**
     * Matching uses Collections.disjoint and so the point type's equals; one shared vertex is
     * enough, even if the shapes differ. An empty pos is disjoint from everything, so it returns
     * true.
     */
    private boolean isAreaFree(LatLng[] pos) {
        for (Polygon polygon : polygons) {
            if (!Collections.disjoint(polygon.getPoints(), Arrays.asList(pos))) return false;
        }
        return true;
    }

    /**
     * pos needs at least nine entries, pos[0] being the centre; a shorter array throws
     * ArrayIndexOutOfBoundsException. Passing the same array again returns early, because pos[1]
     * is then a vertex of the stored gray polygon.
     */
    public void drawRegion(LatLng[] pos) {

        if (!isAreaFree(pos)) {
            return;
        }


        PolygonOptions m2 = new PolygonOptions();
        List<LatLng> positions = new ArrayList<>();

        //圆心


        LatLng point = pos[0];
        LatLng g1 = pos[1];
        LatLng g2 = pos[2];
        LatLng g3 = pos[3];
        LatLng g4 = pos[4];
        LatLng g5 = pos[5];
        LatLng g6 = pos[6];
        LatLng g7 = pos[7];
        LatLng g8 = pos[8];

        // Each gN is paired with gpN, the value arcCalculator.mirrorPoint returns for gN with
        // pos[0] as the reference point.
        double[] gp4 = arcCalculator.mirrorPoint(g4.latitude, g4.longitude, point.latitude, point.longitude);
        LatLng gp44 = new LatLng(gp4[0], gp4[1]);

        double[] gp3 = arcCalculator.mirrorPoint(g3.latitude, g3.longitude, point.latitude, point.longitude);
        LatLng gp33 = new LatLng(gp3[0], gp3[1]);

        double[] gp2 = arcCalculator.mirrorPoint(g2.latitude, g2.longitude, point.latitude, point.longitude);
        LatLng gp22 = new LatLng(gp2[0], gp2[1]);

        double[] gp7 = arcCalculator.mirrorPoint(g7.latitude, g7.longitude, point.latitude, point.longitude);
        LatLng gp77 = new LatLng(gp7[0], gp7[1]);

        double[] gp6 = arcCalculator.mirrorPoint(g6.latitude, g6.longitude, point.latitude, point.longitude);
        LatLng gp66 = new LatLng(gp6[0], gp6[1]);

        double[] gp5 = arcCalculator.mirrorPoint(g5.latitude, g5.longitude, point.latitude, point.longitude);
        LatLng gp55 = new LatLng(gp5[0], gp5[1]);

        double[] gp1 = arcCalculator.mirrorPoint(g1.latitude, g1.longitude, point.latitude, point.longitude);
        LatLng gp11 = new LatLng(gp1[0], gp1[1]);

        double[] gp8 = arcCalculator.mirrorPoint(g8.latitude, g8.longitude, point.latitude, point.longitude);
        LatLng gp88 = new LatLng(gp8[0], gp8[1]);


        // Outline order: g4, g5, arc g6 to g7, arc gp2 to gp3, gp4, gp5, arc gp6 to gp7, arc g2 to
        // g3; reordering these changes the polygon's shape.
        positions.add(g4);
        positions.add(g5);

        // Each row arcPoints returns is read as {latitude, longitude} and appended in the order
        // returned.
        double[][] mm = arcCalculator.arcPoints(g6.latitude, g6.longitude, g7.latitude, g7.longitude, point.latitude, point.longitude);


        for (int i = 0; i < mm.length; i++) {
            positions.add(new LatLng(mm[i][0], mm[i][1]));
        }

        double[][] der = arcCalculator.arcPoints(gp22.latitude, gp22.longitude, gp33.latitude, gp33.longitude, point.latitude, point.longitude);

        for (int i = 0; i < der.length; i++) {
            positions.add(new LatLng(der[i][0], der[i][1]));
        }

        positions.add(gp44);
        positions.add(gp55);

        double[][] sss = arcCalculator.arcPoints(gp66.latitude, gp66.longitude, gp77.latitude, gp77.longitude, point.latitude, point.longitude);


        for (int i = 0; i < sss.length; i++) {
            positions.add(new LatLng(sss[i][0], sss[i][1]));
        }

        double[][] kl = arcCalculator.arcPoints(g2.latitude, g2.longitude, g3.latitude, g3.longitude, point.latitude, point.longitude);

        for (int i = 0; i < kl.length; i++) {
            positions.add(new LatLng(kl[i][0], kl[i][1]));
        }

        m2.strokeWidth(0).strokeColor(redColor).fillColor(softRedColor);

        m2.addAll(positions);


        // The gray shape is the quadrilateral g1, g8, gp1, gp8, in that order.
        List<LatLng> poly = new ArrayList<>();

        poly.add(g1);


        poly.add(g8);
        poly.add(gp11);
        poly.add(gp88);

        {


            PolygonOptions m1 = new PolygonOptions().addAll(poly)
                    .fillColor(grayColor).strokeColor(Color.RED).strokeWidth(0);

            Polygon d = map.addPolygon(m1);

            polygons.add(d);

            // The same outline list becomes the gray polygon's hole, so the gray area surrounds
            // the soft red shape rather than covering it.
            PolygonHoleOptions holeOptions = new PolygonHoleOptions().addAll(positions);

            d.setHoleOptions(null);

            List<BaseHoleOptions> baseHoleOptionsList = new ArrayList<>();

            baseHoleOptionsList.add(holeOptions);

            d.setHoleOptions(baseHoleOptionsList);

        }

        // The outline is also drawn as its own soft red polygon, added after the gray one.
        Polygon d = map.addPolygon(m2);

        polygons.add(d);


    }


    /**
     * Only rOne is checked for repeats; the radii go to the AMap options unchanged.
     */
    public void drawCircle(LatLng point, int rOne, int rTwo, boolean show) {
        if (!isNewCircle(point, rOne)) {

            return;
        }
        CircleOptions options2 = new CircleOptions().center(point).radius(rTwo)
                .strokeColor(redColor).fillColor(grayColor).strokeWidth(0);

        Circle c2 = map.addCircle(options2);

        circles.add(c2);

        // The hole of radius rOne cuts the centre out of the rTwo circle, leaving a ring.
        CircleHoleOptions holeOptions = new CircleHoleOptions()
                .center(point).radius(rOne);

        c2.setHoleOptions(null);

        List<BaseHoleOptions> baseHoleOptionsList = new ArrayList<>();

        baseHoleOptionsList.add(holeOptions);

        c2.setHoleOptions(baseHoleOptionsList);

        CircleOptions options = new CircleOptions().center(point).radius(rOne)
                .strokeColor(grayColor).strokeWidth(1);
        // The grayColor stroke set above is replaced in both branches.
        if (show) {
            options.fillColor(softGreenColor);
            options.strokeColor(greenColor);
            options.zIndex(100);
        } else {
            options.fillColor(softRedColor);
            options.strokeColor(redColor);
            options.zIndex(0);
        }

        Circle c = map.addCircle(options);
        circles.add(c);

    }


    /**
     * Vertices are added in the given order. When clear is true the fill is softRedColor,
     * otherwise grayColor. The call is skipped if any vertex is shared with a stored polygon.
     */
    public void drawPolygon(LatLng[] pos, boolean clear) {

        if (!isAreaFree(pos)) {
            return;
        }

        PolygonOptions options = new PolygonOptions();

        options.strokeWidth(0).strokeColor(redColor);

        if (clear) {
            options.fillColor(softRedColor);
        } else {
            options.fillColor(grayColor);
        }

        // An empty pos passes isAreaFree and still adds a polygon with no points.
        for (int i = 0; i < pos.length; i++) {

            options.add(pos[i]);

        }

        Polygon p = map.addPolygon(options);
        polygons.add(p);


    }

}
