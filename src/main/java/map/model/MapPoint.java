/*
 * Mutable point record for the map pages: position, altitude, angles, index, type and action
 * flags, an optional linked interest point and a nested point list, all as public fields. setAngle
 * keeps angle and showAngle in step, and toString prints every field except pointType and
 * regulationProgress.
 */
package map.model;

import java.util.ArrayList;
import java.util.List;

public class MapPoint {

    public double latitude;
    public double longitude;
    public boolean selected;
    public float distance;
    public float altitude;
    public float angle;
    public float showAngle;
    public int index;
    public boolean mapPoint;
    public boolean isInterestPoint;
    public boolean interestPointActive;
    public int action;
    public boolean actionSave;
    public int pointType;
    public MapPoint interestPoint;
    public int yawMode;
    public int rotation;
    /**
     * Starts as an empty list rather than null, so callers can add to it directly.
     */
    public List<MapPoint> pointList = new ArrayList<>();

    /**
     * Sets both values; showAngle can later be changed on its own through the public field,
     * leaving angle as set here.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        this.showAngle = angle;
    }

    @Override
    public String toString() {
        return "MapPointLatLng{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", isSelect=" + selected +
                ", distance=" + distance +
                ", altitude=" + altitude +
                ", angle=" + angle +
                ", showAngle=" + showAngle +
                ", nPos=" + index +
                ", isMapPoint=" + mapPoint +
                ", isIntertestPoint=" + isInterestPoint +
                ", isInrertestPointActive=" + interestPointActive +
                ", action=" + action +
                ", isActionSave=" + actionSave +
                ", mInrertestPoint=" + interestPoint +
                ", pointList=" + pointList +
                ", yawMode=" + yawMode +
                ", roration=" + rotation +
                '}';
    }

    /** The point-to-point page's pitch regulation (percent) for this point. */
    public float regulationProgress;
}
