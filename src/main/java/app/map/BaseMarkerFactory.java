/*
 * Declares the marker icons a route editor asks for, each returned as a Google Maps
 * BitmapDescriptor built from a drawable resource id plus what the icon shows. The methods differ
 * in what they carry: an altitude, one or two indices, a rotation, an extra float, or a second
 * icon resource. Most also take the onGimbalEdge and isCorrected flags. Subclasses decide how each
 * icon is drawn.
 */
package app.map;

import android.content.Context;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The icons a route editor asks for: Google map marker icons (x8d).
 * Each factory renders them its own way.
 */
public abstract class BaseMarkerFactory {

    /**
     * The plain case: the icon is the drawable resId and nothing more.
     */
    public abstract BitmapDescriptor createResourceMarker(Context ctx, int resId);

    public abstract BitmapDescriptor createHeightMarker(Context ctx, int typeResId, float altitude, int index);

    public abstract BitmapDescriptor createTextMarker(Context ctx, int typeResId, int index);

    public abstract BitmapDescriptor createPointHeightMarker(Context ctx, int typeResId, float altitude, int index);

    public abstract BitmapDescriptor createPioMarker(Context ctx, int typeResId, float rotation, int index, boolean onGimbalEdge, boolean isCorrected);

    public abstract BitmapDescriptor createNoPioMarker(Context ctx, int typeResId, float rotation, int index, float extra, boolean onGimbalEdge, boolean isCorrected);

    public abstract BitmapDescriptor createNoPioZeroMarker(Context ctx, int typeResId, float rotation, int index, boolean onGimbalEdge, boolean isCorrected);

    /**
     * Carries two indices, idx1 and idx2, with the rotation and the extra float.
     */
    public abstract BitmapDescriptor createPioMarkerWithIndex(Context ctx, int typeResId, float rotation, int idx1, int idx2, float extra, boolean onGimbalEdge, boolean isCorrected);

    /**
     * Takes both the type drawable and a separate iconResId for the event.
     */
    public abstract BitmapDescriptor createEventNoPioMarker(Context ctx, int typeResId, int iconResId, float rotation, int idx1, float extra, boolean onGimbalEdge, boolean isCorrected);

    public abstract BitmapDescriptor createEventPioMarker(Context ctx, int typeResId, int iconResId, float rotation, int idx1, int idx2, float extra, boolean onGimbalEdge, boolean isCorrected);

    /**
     * Draws the arrow drawable turned by angle; visible is passed through to the subclass.
     */
    public abstract BitmapDescriptor createArrowMarker(Context ctx, int arrowResId, float angle, boolean visible);
}
