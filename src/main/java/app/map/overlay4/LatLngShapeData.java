/*
 * Mutable holder for one shape in AMap LatLng coordinates, with the same fields as GeoShapeData:
 * points, radius, ShapeType style, z-index, filled flag, nine vertex slots, vertex count and
 * index. It only stores values and computes nothing; fields start as null, 0 or false.
 */
package app.map.overlay4;

import app.state.ShapeType;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LatLngShapeData {


    /**
     * Package-private and returned directly by getPoints, so callers edit this live list; it
     * starts empty, not null.
     */
    List<LatLng> points = new ArrayList<>();

    private int radius;
    private ShapeType style;
    private int zIndex;
    private boolean filled;

    /**
     * Nine single-vertex slots, each null until its setter runs.
     */
    LatLng vertex1;

    LatLng vertex2;

    LatLng vertex3;

    LatLng vertex4;

    LatLng vertex5;

    LatLng vertex6;

    LatLng vertex7;

    LatLng vertex8;

    LatLng vertex9;

    /**
     * Package-private, set through setVertexCount; it is not derived from points or from the
     * slots.
     */
    int vertexCount;

    /**
     * Written by setIndex; no getter reads it here.
     */
    private int index;

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStyle(ShapeType style) {
        this.style = style;
    }

    public LatLng getVertex2() {
        return vertex2;
    }

    public LatLng getVertex3() {
        return vertex3;
    }

    public LatLng getVertex6() {
        return vertex6;
    }

    public LatLng getVertex7() {
        return vertex7;
    }

    public LatLng getVertex4() {
        return vertex4;
    }

    public LatLng getVertex5() {
        return vertex5;
    }

    public LatLng getVertex1() {
        return vertex1;
    }

    public LatLng getVertex8() {
        return vertex8;
    }

    public LatLng getVertex9() {
        return vertex9;
    }

    public List<LatLng> getPoints() {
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

    public void setVertex2(LatLng vertex2) {
        this.vertex2 = vertex2;
    }

    public void setVertex3(LatLng vertex3) {
        this.vertex3 = vertex3;
    }

    public void setVertex6(LatLng vertex6) {
        this.vertex6 = vertex6;
    }

    public void setVertex7(LatLng vertex7) {
        this.vertex7 = vertex7;
    }

    public void setVertex4(LatLng vertex4) {
        this.vertex4 = vertex4;
    }

    public void setVertex5(LatLng vertex5) {
        this.vertex5 = vertex5;
    }

    public void setVertex1(LatLng vertex1) {
        this.vertex1 = vertex1;
    }

    public void setVertex8(LatLng vertex8) {
        this.vertex8 = vertex8;
    }

    public void setVertex9(LatLng vertex9) {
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
