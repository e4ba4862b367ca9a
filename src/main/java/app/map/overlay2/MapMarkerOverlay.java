/*
 * Abstract marker layer that adds show, hide, position, info and removal operations to the
 * selection, visibility and tap flags it inherits from MapOverlayStyle.
 */
package app.map.overlay2;

import app.ui.panel.PanelCallback;

import map.model.MapPoint;

public abstract class MapMarkerOverlay extends MapOverlayStyle {
    public abstract void showMarker();

    public abstract void hideMarker();

    public abstract MapPoint getMarkerPosition();

    public abstract void setMarkerPosition(double lat, double lng, int type);

    public abstract void setMarkerInfo(PanelCallback info);

    public abstract void removeMarker();
}
