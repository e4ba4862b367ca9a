package app.callbacks;

import android.view.View;

import app.mapconfig.MapConfigurator;

/**
 * Base of the x8p AI execute panels: clears {@link MapConfigurator#configReady} while a panel is
 * shown and sets it again when the panel is reset (hidden).
 */
public abstract class VisibilityPanel extends BaseViewController {

    public VisibilityPanel(View rootView) {
        super(rootView);
    }

    @Override
    public void onShow() {
        super.onShow();
        MapConfigurator.configReady = false;
    }

    /**
     * Hides the panel view. configReady is one static flag shared by all panels, so resetting any
     * one sets it true even if another is still shown.
     */
    public void reset() {
        onHide();
        MapConfigurator.configReady = true;
    }
}
