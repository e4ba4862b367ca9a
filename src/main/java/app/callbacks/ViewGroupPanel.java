/*
 * Panel base that adds a group view, an item index and count, and a helper that greys out whole
 * view trees. isInteractive returns false and onInteractiveChanged does nothing until overridden.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewGroupPanel extends BaseViewController {
    protected View groupView;
    protected int itemIndex;
    protected int itemCount;

    public ViewGroupPanel(View rootView) {
        super(rootView);
    }

    public boolean isInteractive() {
        return false;
    }

    public void onInteractiveChanged(boolean enabled) {

    }

    /**
     * Recurses into nested groups and changes only leaf views; the groups themselves keep their
     * state. Null or empty varargs do nothing. For example, for a layout holding a TextView and a
     * frame with a Button, disabling sets both the TextView and the Button to disabled with alpha
     * 0.6, and enabling restores alpha 1.
     */
    public void setChildrenEnabled(boolean enabled, ViewGroup... groups) {
        if (groups != null && groups.length > 0) {
            for (ViewGroup group : groups) {
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        setChildrenEnabled(enabled, (ViewGroup) child);
                    } else {
                        child.setEnabled(enabled);
                        if (enabled) {
                            child.setAlpha(1f);
                        } else {
                            child.setAlpha(0.6f);
                        }
                    }
                }
            }
        }
    }
}
