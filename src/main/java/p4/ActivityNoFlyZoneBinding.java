/*
 * Inflates the no-fly-zone screen's layout and looks up its views once, keeping them as final
 * fields so the activity needs no further lookups. Instances come only from inflate, and getRoot
 * returns the inflated tree.
 */
package p4;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.briritor.app.R;

/**
 * Typed references to the views of R.layout.activity_no_fly_zone.
 */
public final class ActivityNoFlyZoneBinding {
    private final RelativeLayout rootView;
    public final Button backButton;
    public final FrameLayout frameLayoutMap;
    public final Button locateButton;
    public final Button mapLayerButton;
    public final Button recenterButton;

    /**
     * findViewById gives null for any id that this layout lacks.
     */
    private ActivityNoFlyZoneBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.back_button);
        frameLayoutMap = rootView.findViewById(R.id.frame_layout_map);
        locateButton = rootView.findViewById(R.id.locate_button);
        mapLayerButton = rootView.findViewById(R.id.map_layer_button);
        recenterButton = rootView.findViewById(R.id.recenter_button);
    }

    public static ActivityNoFlyZoneBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent layout params until it is attached.
        // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
        return new ActivityNoFlyZoneBinding((RelativeLayout) inflater.inflate(R.layout.activity_no_fly_zone, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
