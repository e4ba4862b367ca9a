// Stand-in for AMap's Projection: inverts screen points and coordinates through the stand-in map's camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;

import mapstandin.Viewport;

public final class Projection {
    private final Viewport viewport;

    Projection(Viewport viewport) {
        this.viewport = viewport;
    }

    public Point toScreenLocation(LatLng location) {
        double[] p = viewport.toScreen(location.latitude, location.longitude);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] c = viewport.fromScreen(point.x, point.y);
        return new LatLng(c[0], c[1]);
    }

    public VisibleRegion getVisibleRegion() {
        int w = viewport.getWidth();
        int h = viewport.getHeight();
        return new VisibleRegion(fromScreenLocation(new Point(0, h)), fromScreenLocation(new Point(w, h)),
                fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(w, 0)));
    }
}
