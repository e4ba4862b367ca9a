/*
 * Builds Google Maps marker icons. Most methods inflate a marker layout, fill its text and image
 * views, render the view offscreen through viewToBitmap and wrap the bitmap in a BitmapDescriptor.
 * createResourceMarker is the one exception: it uses the drawable resource directly without
 * rendering a view. The waypoint and point-of-interest variants pass their arguments to an
 * X8MapPointMarkerViewGroup setter, which does the drawing inside one of several layouts.
 */
package app.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.X8MapPointMarkerViewGroup;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import app.format.UnitFormatter;
import app.map.BaseMarkerFactory;

public class MarkerBitmapFactory extends BaseMarkerFactory {

  // Measures the view at its natural size, lays it out and renders it into a bitmap.
  public static Bitmap viewToBitmap(View mapItem, Context context) {
    if (mapItem == null) {
      return null;
    }
    // UNSPECIFIED with size 0 sets no limit from a parent, so the view takes its own content size.
    mapItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    // Layout gives the view real bounds. Without it getWidth and getHeight stay 0, and
    // createBitmap throws for a zero width or height.
    mapItem.layout(0, 0, mapItem.getMeasuredWidth(), mapItem.getMeasuredHeight());
    // ARGB_8888 keeps the alpha channel, so the area around the marker shape stays transparent on
    // the map.
    Bitmap bitmap = Bitmap.createBitmap(mapItem.getWidth(), mapItem.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    mapItem.draw(canvas);
    return bitmap;
  }

  @Override
  public BitmapDescriptor createResourceMarker(Context ctx, int resId) {
    return BitmapDescriptorFactory.fromResource(resId);
  }

  @Override
  public BitmapDescriptor createHeightMarker(Context ctx, int typeResId, float altitude, int index) {
    // Inflated with a null parent, so the root's layout params are not applied. Its size comes
    // only from the measure pass in viewToBitmap.
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_custom_mark_view, null);
    TextView tvHeight = (TextView) view.findViewById(R.id.point_heightValue);
    TextView tvIndex = (TextView) view.findViewById(R.id.tv_pos);
    // The index is shown as plain text, for example 3 becomes "3".
    tvIndex.setText(index + "");
    tvHeight.setText(UnitFormatter.formatHeight(altitude, 0, true));
    ImageView iv = (ImageView) view.findViewById(R.id.markerIcon);
    // A zero resource id keeps the background that the layout defines.
    if (typeResId != 0) {
      iv.setBackgroundResource(typeResId);
    }
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createTextMarker(Context ctx, int typeResId, int index) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_custom_mark_view2, null);
    TextView tvHeight = (TextView) view.findViewById(R.id.point_heightValue);
    // In this layout the height view shows the index instead of an altitude.
    tvHeight.setText(index + "");
    ImageView iv = (ImageView) view.findViewById(R.id.markerIcon);
    if (typeResId != 0) {
      iv.setBackgroundResource(typeResId);
    }
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createPointHeightMarker(Context ctx, int typeResId, float altitude, int index) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_custom_mark_view_for_point, null);
    TextView tvHeight = (TextView) view.findViewById(R.id.point_heightValue);
    tvHeight.setText(UnitFormatter.formatHeight(altitude, 0, true));
    ImageView iv = (ImageView) view.findViewById(R.id.markerIcon);
    if (typeResId != 0) {
      iv.setBackgroundResource(typeResId);
    }
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createPioMarker(Context ctx, int typeResId, float rotation, int index, boolean onGimbalEdge, boolean isCorrected) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_marker_with_pio_view, null);
    X8MapPointMarkerViewGroup myview = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
    // Uses the with-POI layout; the view group draws from the type, rotation and index.
    myview.setPoiInfo(typeResId, rotation, index, onGimbalEdge, isCorrected);
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createNoPioMarker(Context ctx, int typeResId, float rotation, int index, float extra, boolean onGimbalEdge, boolean isCorrected) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_marker_no_pio_view, null);
    X8MapPointMarkerViewGroup myview = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
    myview.setRotatedInfo(typeResId, rotation, index, extra, onGimbalEdge, isCorrected);
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createNoPioZeroMarker(Context ctx, int typeResId, float rotation, int index, boolean onGimbalEdge, boolean isCorrected) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_marker_no_pio_view, null);
    X8MapPointMarkerViewGroup myview = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
    // Same as createNoPioMarker, with the extra value fixed at 0.
    myview.setRotatedInfo(typeResId, rotation, index, 0f, onGimbalEdge, isCorrected);
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createPioMarkerWithIndex(Context ctx, int typeResId, float rotation, int idx1, int idx2, float extra, boolean onGimbalEdge, boolean isCorrected) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_marker_with_pio_view, null);
    X8MapPointMarkerViewGroup myview = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
    // Shares the with-POI layout of createPioMarker but passes two indices and an extra value to
    // the extended setter.
    myview.setExtendedInfo(typeResId, rotation, idx1, idx2, extra, onGimbalEdge, isCorrected);
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createEventNoPioMarker(Context ctx, int typeResId, int iconResId, float rotation, int idx1, float extra, boolean onGimbalEdge, boolean isCorrected) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_marker_event_no_pio_view, null);
    X8MapPointMarkerViewGroup myview = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
    // The event layouts take a second icon resource on top of the type resource.
    myview.setIconInfo(typeResId, iconResId, rotation, idx1, extra, onGimbalEdge, isCorrected);
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createEventPioMarker(Context ctx, int typeResId, int iconResId, float rotation, int idx1, int idx2, float extra, boolean onGimbalEdge, boolean isCorrected) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_marker_event_with_pio_view, null);
    X8MapPointMarkerViewGroup myview = (X8MapPointMarkerViewGroup) view.findViewById(R.id.myview);
    myview.setIconDetailInfo(typeResId, iconResId, rotation, idx1, idx2, extra, onGimbalEdge, isCorrected);
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }

  @Override
  public BitmapDescriptor createArrowMarker(Context ctx, int arrowResId, float angle, boolean visible) {
    View view = LayoutInflater.from(ctx).inflate(R.layout.x8d_map_marker_arrow_view, null);
    ImageView iv = (ImageView) view.findViewById(R.id.markerIcon);
    // Rotation is applied only together with a resource, so with id 0 the angle is ignored.
    if (arrowResId != 0) {
      iv.setBackgroundResource(arrowResId);
      iv.setRotation(angle);
    }
    if (!visible) {
      // INVISIBLE still takes layout space, so the bitmap keeps its size but the arrow is not
      // drawn.
      iv.setVisibility(View.INVISIBLE);
    }
    return BitmapDescriptorFactory.fromBitmap(viewToBitmap(view, ctx));
  }
}
