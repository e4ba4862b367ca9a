/*
 * Turns marker data into bitmaps for the map. Each create method inflates its own layout, puts the
 * number, height text, icon or rotation into its views, and passes the view to captureViewBitmap,
 * which measures, lays out and draws it offscreen. The methods with richer marker details hand the
 * filling to X8MapPointMarkerViewGroup setters on the view found under the myview id. loadBitmap
 * alone decodes a resource directly with no layout. Each call builds a fresh view and bitmap, so
 * nothing is shared between calls.
 */
package app.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.X8MapPointMarkerViewGroup;

import app.format.UnitFormatter;

public class MapMarkerBitmapFactory extends BaseMarkerFactory {
    
    /**
     * 将视图转换为位图
     * @param view 要转换的视图
     * @param context 上下文
     * @return 转换后的位图
     */
    private static Bitmap captureViewBitmap(View view, Context context) {
        // A null view yields null instead of a bitmap, so callers must handle null.
        if (view == null) {
            return null;
        }
        
        // 测量并布局视图
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
                     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED in both directions lets the view take the size its content
        // asks for. Layout must follow measure because getWidth and getHeight stay 0 until layout
        // runs, and Bitmap.createBitmap rejects a zero width or height.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        
        // 创建位图并绘制视图
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing onto a Canvas backed by the bitmap renders the view without attaching it to any
        // window.
        view.draw(canvas);
        
        return bitmap;
    }

    @Override
    public Bitmap loadBitmap(Context context, int id) {
        // A plain resource decode with no layout or text.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    @Override
    public Bitmap createHeightMarker(Context context, int iconResId, float value, int number) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view, null);
        
        // 设置序号和高度
        TextView numberView = view.findViewById(R.id.point_heightValue);     
        TextView txtNum = view.findViewById(R.id.tv_pos);
        // The number becomes text by string concatenation, so 3 becomes "3".
        txtNum.setText("" + number);

        numberView.setText(UnitFormatter.formatHeight(value, 0, true));
        
        // 设置图标
        ImageView iconView = view.findViewById(R.id.markerIcon);
        // An id of 0 means no icon was chosen, so the layout keeps its own background.
        if (iconResId != 0) {
            iconView.setBackgroundResource(iconResId);
        }
        
        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    @Override
    public Bitmap createPointMarker(Context context, int iconResId, int number) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view2, null);

        // 设置序号
        TextView numberView = view.findViewById(R.id.point_heightValue);

        // In this layout, the view found by the point_heightValue id receives the sequence number.
        numberView.setText(number+"");

        // 设置图标
        ImageView iconView = view.findViewById(R.id.markerIcon);
        if (iconResId != 0) {
            iconView.setBackgroundResource(iconResId);
        }

        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    @Override
    public Bitmap createPointHeightMarker(Context context, int iconResId, float value, int number) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_custom_mark_view_for_point, null);

        // 设置高度
        TextView numberView = view.findViewById(R.id.point_heightValue);

        // Here the same id receives the formatted height instead of a sequence number.
        numberView.setText(UnitFormatter.formatHeight(value, 0, true));

        // 设置图标
        ImageView iconView = view.findViewById(R.id.markerIcon);
        if (iconResId != 0) {
            iconView.setBackgroundResource(iconResId);
        }

        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    /**
     * The custom view group does all the filling. This layout is shared with
     * createPioMarkerExtended, which calls a different setter.
     */
    @Override
    public Bitmap createPioMarker(Context context, int iconResId, float heightValue, int number, boolean shouldShowWheelLine, boolean shouldHighlights) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_with_pio_view, null);
        ((X8MapPointMarkerViewGroup)view.findViewById(R.id.myview)).setPoiInfo(iconResId,heightValue,number,shouldShowWheelLine,shouldHighlights);

        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    @Override
    public Bitmap createNoPioMarker(Context context, int iconResId, float heightValue, int number, float rotation, boolean shouldShowWheelLine, boolean shouldHighlights) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_no_pio_view, null);
        ((X8MapPointMarkerViewGroup)view.findViewById(R.id.myview)).setRotatedInfo(iconResId,heightValue,number,rotation,shouldShowWheelLine,shouldHighlights);
        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    /**
     * Identical to createNoPioMarker with the rotation fixed at 0.
     */
    @Override
    public Bitmap createNoPioMarkerDefault(Context context, int iconResId, float heightValue, int number, boolean shouldShowWheelLine, boolean shouldHighlights) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_no_pio_view, null);
        ((X8MapPointMarkerViewGroup)view.findViewById(R.id.myview)).setRotatedInfo(iconResId,heightValue,number,0,shouldShowWheelLine,shouldHighlights);
        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    /**
     * Uses the same layout as createPioMarker but also passes headingValue and rotation to the
     * view group.
     */
    @Override
    public Bitmap createPioMarkerExtended(Context context, int iconResId, float heightValue, int number, int headingValue, float rotation, boolean shouldShowWheelLine, boolean shouldHighlights) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_with_pio_view, null);
        ((X8MapPointMarkerViewGroup)view.findViewById(R.id.myview)).setRotatedDualInfo(iconResId,heightValue,number,headingValue,rotation,shouldShowWheelLine,shouldHighlights);
        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    /**
     * The event layouts pass currentIndex along with the height, number and rotation.
     */
    @Override
    public Bitmap createEventNoPioMarker(Context context, int iconResId, int currentIndex, float heightValue, int number, float rotation, boolean shouldShowWheelLine, boolean shouldHighlights) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_event_no_pio_view, null);
        ((X8MapPointMarkerViewGroup)view.findViewById(R.id.myview)).setIconAndDistanceInfo(iconResId,currentIndex,heightValue,number,rotation,shouldShowWheelLine,shouldHighlights);
        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    /**
     * The with-POI event variant also passes numberTotal.
     */
    @Override
    public Bitmap createEventPioMarker(Context context, int iconResId, int currentIndex, float heightValue, int number, int numberTotal, float rotation, boolean shouldShowWheelLine, boolean shouldHighlights) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_event_with_pio_view, null);
        ((X8MapPointMarkerViewGroup)view.findViewById(R.id.myview)).setIconDistanceCountInfo(iconResId,currentIndex,heightValue,number,numberTotal,rotation,shouldShowWheelLine,shouldHighlights);
        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }

    @Override
    public Bitmap createArrowMarker(Context context, int iconResId,float rotation, boolean isVisible) {
        // 获取布局
        View view = LayoutInflater.from(context).inflate(R.layout.x8s21_map_marker_arrow_view, null);
        
        // 设置图标
        ImageView iconView = view.findViewById(R.id.markerIcon);
        if (iconResId != 0) {
            iconView.setBackgroundResource(iconResId);
            // Rotation is applied only when an icon id is given, so with 0 the layout's default
            // image stays unrotated.
            iconView.setRotation(rotation);
        }
        if(!isVisible){
            // INVISIBLE still keeps its layout space, so the bitmap keeps the same size and only
            // the arrow is hidden.
            iconView.setVisibility(View.INVISIBLE);
        }

        // 转换为位图并返回
        return captureViewBitmap(view, context);
    }
}
