/*
 * Declares the marker icons a route editor's map asks for, each returned as a BitmapDescriptor. A
 * concrete subclass renders them, so callers depend only on this type. It keeps no state and needs
 * no call order, and every method takes the Context to render with.
 */
package map.base;

import android.content.Context;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The icons a route editor asks for: Google map marker icons (x8p).
 * Each factory renders them its own way.
 */
public abstract class BaseMarkerFactory {

    public abstract BitmapDescriptor createResourceMarker(Context context, int resId);

    /**
     * Takes a float height, while createHeightMarker takes an int height.
     */
    public abstract BitmapDescriptor createCustomTextMarker(Context context, int resId, float height, int flicker);

    public abstract BitmapDescriptor createHeightMarker(Context context, int resId, int height);

    public abstract BitmapDescriptor createPointMarker(Context context, int resId, float height, int index);

    public abstract BitmapDescriptor createWithPioMarker(Context context, int resId, float height, int flicker, boolean isEnterStartPoint, boolean isRotate);

    /**
     * Identified by rideIndex rather than a resource id.
     */
    public abstract BitmapDescriptor createNoPioMarker(Context context, int rideIndex, float height, int flickerCounts, float distance, boolean isEnterStartPoint, boolean isRotate);

    /**
     * Same parameters as createNoPioMarker without the distance.
     */
    public abstract BitmapDescriptor createNoPioZeroMarker(Context context, int rideIndex, float height, int flickerCounts, boolean isEnterStartPoint, boolean isRotate);

    public abstract BitmapDescriptor createWithPioAdvancedMarker(Context context, int resId, float height, int flicker, int indexOfBound, float distanceFromHousePoint, boolean isEnterStartPoint, boolean isRotate);

    /**
     * Adds altitudeMode to the parameters of createNoPioMarker.
     */
    public abstract BitmapDescriptor createEventNoPioMarker(Context context, int rideIndex, int altitudeMode, float height, int flickerCounts, float distance, boolean isEnterStartPoint, boolean isRotate);

    public abstract BitmapDescriptor createEventWithPioMarker(Context context, int rideIndex, int mode, float height, int flicker, int count, float distance, boolean isEnterStartPoint, boolean isRotate);

    /**
     * Takes a float rotation and a visibility flag instead of a height.
     */
    public abstract BitmapDescriptor createArrowMarker(Context context, int resId, float rotate, boolean visiable);
}
