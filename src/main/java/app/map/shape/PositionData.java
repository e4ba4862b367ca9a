/*
 * Holds one shape's data: a list of points, nine named points A to I, and several int, ShapeType
 * and flag settings, with no logic beyond getters and setters. The points list, index and the nine
 * point fields have package access, so other classes in app.map.shape can read and write them
 * directly.
 */
package app.map.shape;

import com.microsoft.maps.Geoposition;

import app.state.ShapeType;

import java.util.ArrayList;
import java.util.List;

public class PositionData {
    /**
     * getPoints returns this list itself, so callers that change it change this object.
     */
    List<Geoposition> points = new ArrayList<>();
    /**
     * index and mode have setters but no getters; index can still be read within the package.
     */
    int index;
    Geoposition pointA;
    Geoposition pointB;
    Geoposition pointC;
    Geoposition pointD;
    Geoposition pointE;
    Geoposition pointF;
    Geoposition pointG;
    Geoposition pointH;
    Geoposition pointI;
    /**
     * offset and level stay 0 until their setters run.
     */
    private int offset;
    private int mode;
    /**
     * The ShapeType this data is tied to; it is null until setLinkedItem is called.
     */
    private ShapeType linkedItem;
    private boolean enabled;
    private int level;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLinkedItem(ShapeType linkedItem) {
        this.linkedItem = linkedItem;
    }

    public Geoposition getPointB() {
        return pointB;
    }

    public Geoposition getPointC() {
        return pointC;
    }

    public Geoposition getPointF() {
        return pointF;
    }

    public Geoposition getPointG() {
        return pointG;
    }

    public Geoposition getPointD() {
        return pointD;
    }

    public Geoposition getPointE() {
        return pointE;
    }

    public Geoposition getPointA() {
        return pointA;
    }

    public Geoposition getPointH() {
        return pointH;
    }

    public Geoposition getPointI() {
        return pointI;
    }

    public List<Geoposition> getPoints() {
        return points;
    }

    public int getOffset() {
        return offset;
    }

    public int getLevel() {
        return level;
    }

    public ShapeType getLinkedItem() {
        return linkedItem;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPointB(Geoposition pointB) {
        this.pointB = pointB;
    }

    public void setPointC(Geoposition pointC) {
        this.pointC = pointC;
    }

    public void setPointF(Geoposition pointF) {
        this.pointF = pointF;
    }

    public void setPointG(Geoposition pointG) {
        this.pointG = pointG;
    }

    public void setPointD(Geoposition pointD) {
        this.pointD = pointD;
    }

    public void setPointE(Geoposition pointE) {
        this.pointE = pointE;
    }

    public void setPointA(Geoposition pointA) {
        this.pointA = pointA;
    }

    public void setPointH(Geoposition pointH) {
        this.pointH = pointH;
    }

    public void setPointI(Geoposition pointI) {
        this.pointI = pointI;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setIndex(int index) {
        this.index = index;
    }
}
