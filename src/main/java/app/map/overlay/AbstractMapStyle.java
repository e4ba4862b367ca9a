/*
 * Holds the drawing state the map overlays share: a static dashed pattern, colors, a line width,
 * color resource ids, bearing helpers, and on/off flags for selection, enabling, map taps and
 * marker taps. Subclasses implement the line calls hideLine, showLine, clearLine and
 * setStrokeWidth.
 */
package app.map.overlay;

import android.graphics.Color;

import com.briritor.app.x8p.R;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.PatternItem;

import java.util.Arrays;
import java.util.List;

import app.image.MarkerBearingCalculator;
import app.image.AmapBearingCalculator;
import app.image.BearingUtil;

public abstract class AbstractMapStyle {
    private static int dashLength = 50;
    private static int gapLength = 20;
    private static Dash dashPattern = new Dash(dashLength);
    private static Gap gapPattern = new Gap(gapLength);
    /**
     * A dash of 50 then a gap of 20, repeating; this single static list is built once at class
     * load and shared by every instance, and Arrays.asList makes it fixed-size.
     */
    public static List<PatternItem> patternItems = Arrays.asList(dashPattern, gapPattern);

    private boolean selected;
    /**
     * enabled starts true and selected starts false, and the setters store values with no checks.
     */
    private boolean enabled = true;
    protected BearingUtil lineStyle = new BearingUtil();
    protected AmapBearingCalculator dashedStyle = new AmapBearingCalculator();
    protected MarkerBearingCalculator arrowStyle = new MarkerBearingCalculator();

    /**
     * These are ARGB values: orange at alpha 99 of 255 is about 39% opaque, red at 155 about 61%,
     * and the transparent one draws nothing.
     */
    protected int colorOrange = Color.argb(99, 255, 79, 0);
    protected int colorTransparent = Color.argb(0, 0, 0, 0);
    protected int colorRed = Color.argb(155, 255, 00, 00);
    protected int lineWidth = 5;
    /**
     * These three are color resource ids, not color values, so they must be resolved against
     * resources before drawing.
     */
    protected int defaultLineColor = R.color.x8_ai_line_default;
    protected int runningLineColor = R.color.x8_ai_line_runing;
    protected int runLineColor = R.color.x8_ai_line_run;

    /**
     * A tap on the map adds a point only in map-select mode, and a tap on a marker edits it only
     * while the line is editable. Both start off; the route panels turn them on while a route is
     * edited.
     */
    private boolean mapSelectMode;
    private boolean lineEditable;

    public void setMapSelectMode(boolean mapSelectMode) {
        this.mapSelectMode = mapSelectMode;
    }

    public boolean isMapClickEnabled() {
        return mapSelectMode;
    }

    public void setLineEditable(boolean lineEditable) {
        this.lineEditable = lineEditable;
    }

    public boolean isMarkerClickEnabled() {
        return lineEditable;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void setStrokeWidth(float width);

    public abstract void hideLine();

    public abstract void showLine();

    public abstract void clearLine();
}
