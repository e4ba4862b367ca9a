package app.map.overlay;

import com.google.android.gms.maps.model.Polyline;
import com.microsoft.maps.MapPolyline;

import app.callbacks.PanelCallback;

import app.ack.FlyPointData;
import app.ack.PointInfo;

import map.model.MapPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Route overlay drawn on whichever map library is active. Each subclass keeps its drawn lines in
 * the list whose polyline type matches its library.
 */
public abstract class AbstractMapView extends AbstractMapStyle {

    /**
     * One list per polyline type: the com.google, com.amap and com.microsoft classes. Subclasses
     * normally fill just one of them.
     */
    protected List<Polyline> polylines = new ArrayList<>();
    protected List<com.amap.api.maps.model.Polyline> amapPolylines = new ArrayList<>();
    protected List<MapPolyline> microPolylines = new ArrayList<>();

    /**
     * getPoints covers all points, while getSelectedPoints and getSelectedPoint report only those
     * marked selected.
     */
    public abstract List<MapPoint> getPoints();

    public abstract List<MapPoint> getSelectedPoints();

    public abstract MapPoint getSelectedPoint();

    public abstract int getPointCount();

    public abstract boolean isReady();

    public abstract float getScale();

    public abstract boolean isDrawing();

    public abstract void setCurrentPoint(MapPoint mapPoint);

    public abstract void updatePoint(MapPoint point, int pos);

    public abstract void drawOverlays(List<PointInfo> linesInfo);

    public abstract void setPadding(int horizontal, int top);

    public abstract void setPointSelected(MapPoint point, boolean isSelect);

    public abstract void removePoint(MapPoint point);

    public abstract float distanceBetween(MapPoint point1, MapPoint point2);

    public abstract float angleBetween(MapPoint startPoint, MapPoint endPoint);

    public abstract void drawLines(List<FlyPointData> pointList, List<FlyPointData> orgPointList);

    public abstract void drawPoints(List<MapPoint> pointList, List<MapPoint> otherPointList);

    public abstract void removeAll();

    public abstract void setOverlayListener(PanelCallback cb);

    public abstract void setMapType(int type);

    public abstract void setZoom(int zoom);

    public abstract void moveCamera(double lat, double lng, float zoom, float bearing);

    public abstract void setPoints(List<MapPoint> list);

    public abstract void clearRoute();

    public abstract void finish();

    public abstract void clear();

    public abstract void reset();

    public abstract void setEditable(boolean isEditable);

    public abstract void setLineVisible(int visible, boolean isVisible);

    public abstract void refresh();

    public abstract void hideAll();
}
