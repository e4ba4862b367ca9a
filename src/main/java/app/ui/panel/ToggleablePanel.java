package app.ui.panel;

import android.view.View;
import android.view.ViewGroup;

/**
 * ToggleablePanel
 * ---------------
 * A base class for panels that can be locked and can enable or disable
 * whole view trees (with alpha feedback).
 */

public abstract class ToggleablePanel extends BasePanel {

    protected View contentGroup;
    protected int mode;
    protected int stateFlags;

    // =================================================================================
    // Constructor
    // =================================================================================

    public ToggleablePanel(View rootView) {
        super(rootView);
    }

    // =================================================================================
    // Conditional Lock System
    // =================================================================================

    /**
     * isLocked()
     * Determines whether this panel should be disabled.
     * In subclasses, override to implement conditions.
     */
    public boolean isLocked() {
        // Always false here, so a panel is never locked unless a subclass overrides this.
        return false;
    }

    public void setPanelEnabled(boolean enabled) {}

    /**
     * Enables or disables every non-group descendant of the given groups,
     * dimming disabled views.
     */
    public void setChildrenEnabled(boolean enabled, ViewGroup... groups) {
        // A null or empty groups array does nothing, while a null element throws. Nested groups
        // are walked recursively; only leaf views change.
        if (groups != null && groups.length > 0) {
            for (ViewGroup group : groups) {
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        setChildrenEnabled(enabled, (ViewGroup) child);
                    } else {
                        child.setEnabled(enabled);
                        if (enabled) {
                            child.setAlpha(1.0F);
                        } else {
                            // Disabled leaves are dimmed to 0.6 alpha; enabling restores 1.0, so
                            // earlier alpha values are lost.
                            child.setAlpha(0.6F);
                        }
                    }
                }
            }
        }
    }
}
