// Stand-in for Microsoft Maps' MapIcon: keeps location, image, tag, anchor and the other settings.
package com.microsoft.maps;

import android.graphics.PointF;

public class MapIcon extends MapElement {
    private Geopoint location;
    private MapImage image;
    private Object tag;
    private String title;
    private PointF normalizedAnchorPoint = new PointF(0.5f, 1f);
    private boolean flat;
    private float rotation;
    private MapElementCollisionBehavior desiredCollisionBehavior = MapElementCollisionBehavior.HIDE;

    public Geopoint getLocation() {
        return location;
    }

    public void setLocation(Geopoint location) {
        this.location = location;
    }

    public MapImage getImage() {
        return image;
    }

    public void setImage(MapImage image) {
        this.image = image;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PointF getNormalizedAnchorPoint() {
        return normalizedAnchorPoint;
    }

    public void setNormalizedAnchorPoint(PointF point) {
        this.normalizedAnchorPoint = point;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public MapElementCollisionBehavior getDesiredCollisionBehavior() {
        return desiredCollisionBehavior;
    }

    public void setDesiredCollisionBehavior(MapElementCollisionBehavior behavior) {
        this.desiredCollisionBehavior = behavior;
    }
}
