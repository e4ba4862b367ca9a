/*
 * Turns marker data into Google Maps BitmapDescriptor icons. Apart from createResourceMarker,
 * which wraps a drawable id directly, each method inflates its own XML layout with no parent. It
 * then fills the text views, the icon or the X8MapPointMarkerViewGroup inside that layout and
 * passes the view to viewToBitmap, whose bitmap becomes the descriptor. Each call builds a fresh
 * view and bitmap.
 */
package map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.format.UnitFormatter;
import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8MapPointMarkerViewGroup;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import map.base.BaseMarkerFactory;

//负责展示地图上marker 的布局, 布局的变换等
public class MapMarkerFactory extends BaseMarkerFactory {

    /**
     * Renders a view that belongs to no window into a new bitmap of the view's natural size, and
     * returns null for a null view. The view is measured and laid out here because a detached view
     * has zero width and height until layout runs.
     */
    public static Bitmap viewToBitmap(View view, Context context) {
        if (null == view) {
            return null;
        }
        // UNSPECIFIED in both directions lets the view take whatever size its content asks for,
        // with no limit from a parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // getWidth and getHeight now equal the measured size set by the layout call above.
        // ARGB_8888 keeps an alpha channel, so areas around the marker stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Uses the drawable as it is, with no layout, text or rendering step.
     */
    @Override
    public BitmapDescriptor createResourceMarker(Context context, int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    @Override
    public BitmapDescriptor createCustomTextMarker(Context context, int resId, float height, int flicker) {
        // With a null parent the root's layout_ attributes are not applied, so the bitmap size
        // comes only from the measured content.
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view, null);
        TextView heightValue = (TextView) view.findViewById(R.id.point_heightValue);
        TextView flickerValue = (TextView) view.findViewById(R.id.tv_pos);
        // flicker is shown as a plain integer, turned into text by concatenating it with an empty
        // string.
        flickerValue.setText(flicker + "");
        heightValue.setText(UnitFormatter.formatHeight(height, 0, true));
        ImageView icon = (ImageView) view.findViewById(R.id.markerIcon);
        // A resId of 0 leaves the icon with whatever background the layout gives it.
        if (resId != 0)
            icon.setBackgroundResource(resId);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createHeightMarker(Context context, int resId, int height) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view2, null);
        TextView heightValue = (TextView) view.findViewById(R.id.point_heightValue);
        // Unlike the other height markers, this integer height is shown as it is, without
        // UnitFormatter.
        heightValue.setText(height + "");
        ImageView icon = (ImageView) view.findViewById(R.id.markerIcon);
        if (resId != 0)
            icon.setBackgroundResource(resId);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createPointMarker(Context context, int resId, float height, int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view_for_point, null);
        TextView heightValue = (TextView) view.findViewById(R.id.point_heightValue);
        heightValue.setText(UnitFormatter.formatHeight(height, 0, true));
        ImageView icon = (ImageView) view.findViewById(R.id.markerIcon);
        if (resId != 0)
            icon.setBackgroundResource(resId);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createWithPioMarker(Context context, int resId, float height, int flicker, boolean isEnterStartPoint, boolean isRotate) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_with_pio_view, null);
        X8MapPointMarkerViewGroup map = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
        // The view group draws the point from these values itself. The same layout serves
        // createWithPioAdvancedMarker, which calls a different setter.
        map.setPoiInfo(resId, height, flicker, isEnterStartPoint, isRotate);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createNoPioMarker(Context context, int rideIndex, float height, int flickerCounts, float distance, boolean isEnterStartPoint, boolean isRotate) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_no_pio_view, null);
        X8MapPointMarkerViewGroup map = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
        map.setRotatedInfo(rideIndex, height, flickerCounts, distance, isEnterStartPoint, isRotate);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createNoPioZeroMarker(Context context, int rideIndex, float height, int flickerCounts, boolean isEnterStartPoint, boolean isRotate) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_no_pio_view, null);
        X8MapPointMarkerViewGroup map = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
        // Uses the same layout and setter as createNoPioMarker, with the distance fixed at 0.
        map.setRotatedInfo(rideIndex, height, flickerCounts, 0.0F, isEnterStartPoint, isRotate);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createWithPioAdvancedMarker(Context context, int resId, float height, int flicker, int indexOfBound, float distanceFromHousePoint, boolean isEnterStartPoint, boolean isRotate) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_with_pio_view, null);
        X8MapPointMarkerViewGroup map = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
        map.setRotatedDualInfo(resId, height, flicker, indexOfBound, distanceFromHousePoint, isEnterStartPoint, isRotate);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createEventNoPioMarker(Context context, int rideIndex, int altitudeMode, float height, int flickerCounts, float distance, boolean isEnterStartPoint, boolean isRotate) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_event_no_pio_view, null);
        X8MapPointMarkerViewGroup map = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
        // The event layouts take an altitude mode or mode value that the point layouts do not, and
        // it is passed straight to the view group.
        map.setIconAndDistanceInfo(rideIndex, altitudeMode, height, flickerCounts, distance, isEnterStartPoint, isRotate);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createEventWithPioMarker(Context context, int rideIndex, int mode, float height, int flicker, int count, float distance, boolean isEnterStartPoint, boolean isRotate) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_event_with_pio_view, null);
        X8MapPointMarkerViewGroup map = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
        map.setIconDistanceCountInfo(rideIndex, mode, height, flicker, count, distance, isEnterStartPoint, isRotate);
        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public BitmapDescriptor createArrowMarker(Context context, int resId, float rotate, boolean visiable) {
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_arrow_view, null);
        ImageView iv = (ImageView) view.findViewById(R.id.markerIcon);
        // Rotation is applied only together with a non-zero resId, so with resId 0 the layout's
        // own icon keeps its original angle.
        if (resId != 0) {
            iv.setBackgroundResource(resId);
            iv.setRotation(rotate);
        }
        // INVISIBLE, unlike GONE, keeps the icon's space, so a hidden arrow still yields a bitmap
        // of the same size with the icon not drawn.
        if (!visiable)
            iv.setVisibility(View.INVISIBLE);

        Bitmap bitmap = viewToBitmap(view, context);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

}
