package app.ui.panel;

import android.view.View;

import app.mapconfig.MapConfigurator;

/**
 * Panel that clears {@link MapConfigurator#configReady} while it is shown
 * and sets it again when it is hidden.
 */
public abstract class OverlayPanel extends BasePanel {

    /**
     * Creates a new overlay panel with the provided root view.
     *
     * @param rootView the containing view for this panel
     */
    public OverlayPanel(View rootView) {
        super(rootView);
    }

    /**
     * configReady is one static flag shared by all overlay panels, so hiding any one sets it true
     * even if another is still shown.
     */
    @Override
    public void show() {
        super.show();
        MapConfigurator.configReady = false;
    }

    @Override
    public void hide() {
        super.hide();
        MapConfigurator.configReady = true;
    }
}
