/*
 * Base for the map overlays: one dashed-line pattern shared by all instances, per-instance bearing
 * calculators of three kinds, default line colours and colour resources, and plain flags for
 * selection, visibility, adding by map tap and editing by marker tap. The flags are only stored
 * here for other code to read, and subclasses supply the four style methods.
 */
package app.map.overlay2;

import android.graphics.Color;

import com.briritor.app.x8d.R;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.PatternItem;

import java.util.Arrays;
import java.util.List;

import app.geo.MicrosoftBearingCalculator;
import app.geo.AmapBearingCalculator;
import app.geo.BearingCalculator;

public abstract class MapOverlayStyle {

    /**
     * Dash and Gap lengths are in pixels. These fields must stay declared above dashItem and
     * gapItem, because static fields initialise in text order and moving them below would build
     * the pattern from 0; changing them later never rebuilds the pattern.
     */
    private static int dashLength = 50;
    private static int gapLength = 20;

    /**
     * 创建凸点对象
     */
    private static Dash dashItem = new Dash(dashLength);

    /**
     * 创建空白对象
     */
    private static Gap gapItem = new Gap(gapLength);

    /**
     * 虚线样式
     */
    public static List<PatternItem> patternItems = Arrays.asList(dashItem, gapItem);
    protected BearingCalculator bearingCalculator = new BearingCalculator();
    protected AmapBearingCalculator amapBearingCalculator = new AmapBearingCalculator();
    protected MicrosoftBearingCalculator microsoftBearingCalculator = new MicrosoftBearingCalculator();
    private boolean selected;
    /**
     * visible starts true while selected starts false, so a new overlay counts as shown and
     * unselected.
     */
    private boolean visible = true;

    /**
     * Color.argb takes alpha first: clearColor's alpha of 0 is fully transparent, and lineColor's
     * 99 of 255 is about 39% opaque.
     */
    protected int lineColor = Color.argb(99, 255, 79, 0);
    protected int clearColor = Color.argb(0, 0, 0, 0);
    protected int highlightColor = Color.argb(155, 255, 0, 0);
    protected int strokeWidth = 5;
    protected int defaultLineRes = R.color.x8_ai_line_default;
    protected int runningLineRes = R.color.x8_ai_line_runing;
    protected int runLineRes = R.color.x8_ai_line_run;


    /**
     * A tap on the map adds a point only while adding is on, and a tap on a marker edits it only
     * while editing is on. Both start off; the route panels turn them on while a route is edited.
     */
    private boolean mapAddEnabled;
    private boolean editEnabled;

    public void setMapAddEnabled(boolean mapAddEnabled) {
        this.mapAddEnabled = mapAddEnabled;
    }

    /**
     * Reports mapAddEnabled under another name, just as isMarkerClickEnabled reports editEnabled.
     */
    public boolean isMapClickEnabled() {
        return mapAddEnabled;
    }

    public void setEditEnabled(boolean editEnabled) {
        this.editEnabled = editEnabled;
    }

    public boolean isMarkerClickEnabled() {
        return editEnabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    public abstract void applyStyle();

    public abstract void resetStyle();

    public abstract void refreshStyle();

    public abstract void setStrokeWidth(float strokeWidth);
}
