/*
 * Every member is an abstract method that takes a Context and returns a Bitmap, so a concrete
 * factory decides all loading and drawing. Callers pick a variant by the values it must show: a
 * height, a point number, a rotation, a heading, an event index or the wheel-line and highlight
 * switches.
 */
package app.marker;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The icons a route editor asks for: marker bitmaps for the Microsoft map (x8p).
 * Each factory renders them its own way.
 */
public abstract class BaseMarkerFactory {

    public abstract Bitmap loadBitmap(Context context, int id);

    public abstract Bitmap createHeightMarker(Context context, int iconResId, float value, int number);

    public abstract Bitmap createPointMarker(Context context, int iconResId, int number);

    public abstract Bitmap createPointHeightMarker(Context context, int iconResId, float value, int number);

    public abstract Bitmap createPioMarker(Context context, int iconResId, float heightValue, int number, boolean shouldShowWheelLine, boolean shouldHighlights);

    /**
     * Of the plain point variants, only this one and the extended Pio variant take a rotation.
     */
    public abstract Bitmap createNoPioMarker(Context context, int iconResId, float heightValue, int number, float rotation, boolean shouldShowWheelLine, boolean shouldHighlights);

    /**
     * Takes the same arguments as createNoPioMarker except the rotation, which the subclass
     * supplies itself.
     */
    public abstract Bitmap createNoPioMarkerDefault(Context context, int iconResId, float heightValue, int number, boolean shouldShowWheelLine, boolean shouldHighlights);

    public abstract Bitmap createPioMarkerExtended(Context context, int iconResId, float heightValue, int number, int headingValue, float rotation, boolean shouldShowWheelLine, boolean shouldHighlights);

    public abstract Bitmap createEventNoPioMarker(Context context, int iconResId, int currentIndex, float heightValue, int number, float rotation, boolean shouldShowWheelLine, boolean shouldHighlights);

    /**
     * Of the two event variants, only this one also takes numberTotal; in both, currentIndex comes
     * before heightValue.
     */
    public abstract Bitmap createEventPioMarker(Context context, int iconResId, int currentIndex, float heightValue, int number, int numberTotal, float rotation, boolean shouldShowWheelLine, boolean shouldHighlights);

    public abstract Bitmap createArrowMarker(Context context, int iconResId,float rotation, boolean isVisible);
}
