/*
 * Mutable holder for one shape in Geoposition coordinates: a point list, radius, ShapeType style,
 * z-index, a filled flag, nine single-vertex slots, a vertex count and an index. It does no checks
 * or computation; fields start as null, 0 or false. Several fields are package-private and can be
 * reached directly from this package as well as through the accessors.
 */
package app.map.overlay4;

import app.state.ShapeType;
import com.microsoft.maps.Geoposition;

import java.util.ArrayList;
import java.util.List;

public class GeoShapeData {


    /**
     * Package-private and handed out as is by getPoints, so callers edit this same list; it starts
     * empty, not null.
     */
    List<Geoposition> points = new ArrayList<>();

    private int radius;

    private ShapeType style;

    private int zIndex;

    private boolean filled;

    /**
     * Nine separate slots, the same count as the positions drawRegion reads from pos; any slot
     * left unset stays null.
     */
    Geoposition vertex1;

    Geoposition vertex2;

    Geoposition vertex3;

    Geoposition vertex4;

    Geoposition vertex5;

    Geoposition vertex6;

    Geoposition vertex7;

    Geoposition vertex8;

    Geoposition vertex9;

    /**
     * Package-private and set only through setVertexCount here; nothing in this class ties it to
     * the slots or to points.
     */
    int vertexCount;

    /**
     * Written by setIndex; no getter reads it in this class.
     */
    private int index;

    public void setRadius(int radius) {
        this.radius = radius;
    }


    public void setStyle(ShapeType style) {
        this.style = style;
    }

    public Geoposition getVertex2() {
        return vertex2;
    }

    public Geoposition getVertex3() {
        return vertex3;
    }

    public Geoposition getVertex6() {
        return vertex6;
    }

    public Geoposition getVertex7() {
        return vertex7;
    }

    public Geoposition getVertex4() {
        return vertex4;
    }

    public Geoposition getVertex5() {
        return vertex5;
    }

    public Geoposition getVertex1() {
        return vertex1;
    }

    public Geoposition getVertex8() {
        return vertex8;
    }

    public Geoposition getVertex9() {
        return vertex9;
    }

    public List<Geoposition> getPoints() {
        return points;
    }

    public int getZIndex() {
        return zIndex;
    }


    public int getRadius() {
        return radius;
    }

    public ShapeType getStyle() {
        return style;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setVertex2(Geoposition vertex2) {
        this.vertex2 = vertex2;
    }

    public void setVertex3(Geoposition vertex3) {
        this.vertex3 = vertex3;
    }

    public void setVertex6(Geoposition vertex6) {
        this.vertex6 = vertex6;
    }

    public void setVertex7(Geoposition vertex7) {
        this.vertex7 = vertex7;
    }

    public void setVertex4(Geoposition vertex4) {
        this.vertex4 = vertex4;
    }

    public void setVertex5(Geoposition vertex5) {
        this.vertex5 = vertex5;
    }

    public void setVertex1(Geoposition vertex1) {
        this.vertex1 = vertex1;
    }

    public void setVertex8(Geoposition vertex8) {
        this.vertex8 = vertex8;
    }

    public void setVertex9(Geoposition vertex9) {
        this.vertex9 = vertex9;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }
}
