/*
 * Collects, by chained calls, what one guide page needs: the views to cut out, each with its
 * shape, the dim color and a hint layout id.
 */
package highlight;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a guide: a dimmed background with the highlighted views cut out of it and a layout
 * of hints on top.
 */
public class HighlightBuilder {

    final List<View> views = new ArrayList<>();
    /**
     * Parallel to views: the shape at index i belongs to the view at index i, which both
     * addHighlight overloads keep by adding to both lists.
     */
    final List<HighlightShape.Type> shapes = new ArrayList<>();
    /**
     * Black at alpha 0x99 (153 of 255, about 60% opaque).
     */
    int backgroundColor = Color.argb(0x99, 0, 0, 0);
    /**
     * Stays 0 until setLayout is called.
     */
    int layoutId;

    public static HighlightBuilder newInstance() {
        return new HighlightBuilder();
    }

    public HighlightBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public HighlightBuilder addHighlight(View view) {
        return addHighlight(view, HighlightShape.Type.RECTANGLE);
    }

    public HighlightBuilder addHighlight(View view, HighlightShape.Type type) {
        views.add(view);
        shapes.add(type);
        return this;
    }

    public HighlightBuilder setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public List<View> getViews() {
        return views;
    }

    public List<HighlightShape.Type> getShapes() {
        return shapes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
