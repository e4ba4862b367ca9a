package icon;

import android.content.Context;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import app.marker.MapMarkerBitmapFactory;

/**
 * Route and follow-point icons for the AMap editors (x8p). The icons are drawn by the x8p marker
 * views, as on the other two maps, and handed to AMap as bitmaps.
 */
public class MarkerIconFactory {

    private final MapMarkerBitmapFactory bitmaps = new MapMarkerBitmapFactory();

    /** The drawable as it is. */
    public BitmapDescriptor createDefaultIcon(Context context, int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    /** The icon under its height label. */
    public BitmapDescriptor createIcon(Context context, int resId, float altitude, int index) {
        return BitmapDescriptorFactory.fromBitmap(bitmaps.createPointHeightMarker(context, resId, altitude, index));
    }

    /** The icon with its number, under its height label. */
    public BitmapDescriptor createPointIcon(Context context, int resId, float altitude, int index) {
        return BitmapDescriptorFactory.fromBitmap(bitmaps.createHeightMarker(context, resId, altitude, index));
    }

    /** The icon under its number. */
    public BitmapDescriptor createIndexIcon(Context context, int resId, int index) {
        return BitmapDescriptorFactory.fromBitmap(bitmaps.createPointMarker(context, resId, index));
    }

    /** An interest point (POI) with its height and number. */
    public BitmapDescriptor createInterestIcon(Context context, int resId, float altitude, int index,
            boolean selected, boolean highlighted) {
        return BitmapDescriptorFactory.fromBitmap(
                bitmaps.createPioMarker(context, resId, altitude, index, selected, highlighted));
    }

    /** A waypoint whose heading arrow turns by angle. */
    public BitmapDescriptor createAngleIcon(Context context, int resId, float altitude, int index, float angle,
            boolean selected, boolean highlighted) {
        return BitmapDescriptorFactory.fromBitmap(
                bitmaps.createNoPioMarker(context, resId, altitude, index, angle, selected, highlighted));
    }

    /** A waypoint with no heading. */
    public BitmapDescriptor createNoAngleIcon(Context context, int resId, float altitude, int index,
            boolean selected, boolean highlighted) {
        return BitmapDescriptorFactory.fromBitmap(
                bitmaps.createNoPioMarkerDefault(context, resId, altitude, index, selected, highlighted));
    }

    /** A waypoint that faces the interest point numbered interestIndex. */
    public BitmapDescriptor createLinkedAngleIcon(Context context, int resId, float altitude, int index,
            int interestIndex, float angle, boolean selected, boolean highlighted) {
        return BitmapDescriptorFactory.fromBitmap(bitmaps.createPioMarkerExtended(context, resId, altitude, index,
                interestIndex, angle, selected, highlighted));
    }

    /** A waypoint with an action icon above it. */
    public BitmapDescriptor createActionIcon(Context context, int actionResId, int resId, float altitude, int index,
            float angle, boolean selected, boolean highlighted) {
        return BitmapDescriptorFactory.fromBitmap(bitmaps.createEventNoPioMarker(context, actionResId, resId,
                altitude, index, angle, selected, highlighted));
    }

    /** A waypoint with an action icon that faces the interest point numbered interestIndex. */
    public BitmapDescriptor createLinkedActionIcon(Context context, int actionResId, int resId, float altitude,
            int index, int interestIndex, float angle, boolean selected, boolean highlighted) {
        return BitmapDescriptorFactory.fromBitmap(bitmaps.createEventPioMarker(context, actionResId, resId,
                altitude, index, interestIndex, angle, selected, highlighted));
    }

    /** The small arrow on a curved segment, hidden when not visible. */
    public BitmapDescriptor createCurveIcon(Context context, int resId, float angle, boolean visible) {
        return BitmapDescriptorFactory.fromBitmap(bitmaps.createArrowMarker(context, resId, angle, visible));
    }
}
