package ai.mode.listener;

import android.view.View;

import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.callbacks.BaseViewController;
import app.playback.FlightStatePlayback;

import java.util.List;

/**
 * Thin wrapper that forwards visibility, refresh, error codes and flight state to the AlertSource
 * created in bindView. Calls made before bindView are dropped.
 */
public class LeftToolsPanel extends BaseViewController {

    private AlertSource leftToolsPanel;

    public LeftToolsPanel(View view) {
        super(view);
    }

    @Override
    public void clear() {}

    @Override
    public void initViews() {}

    @Override
    public void onVisibilityForced(boolean visible) {
        AlertSource panel = this.leftToolsPanel;
        if (panel != null) {
            panel.onVisibilityForced(visible);
        }

    }

    /**
     * A no-op, so this panel is never shown through showPanel.
     */
    @Override
    public void showPanel() {
    }

    public void onPanelReady() {
    }

    public void refreshTools() {
        AlertSource panel = this.leftToolsPanel;
        if (panel != null) {
            panel.refresh();
        }

    }

    public void showErrorCodes(List<X8ErrorCodeInfo> errorCodes) {
        AlertSource panel = this.leftToolsPanel;
        if (panel != null) {
            panel.setErrorCodes(errorCodes);
        }

    }

    public void showStatus(FlightStatePlayback status) {
        AlertSource panel = this.leftToolsPanel;
        if (panel != null) {
            panel.updateStatus(status);
        }

    }

    /**
     * Not null-guarded, so it must be called after bindView.
     */
    public void setToolListener(AlertSource.ToolListener listener) {
        this.leftToolsPanel.setListener(listener);
    }

    @Override
    public void bindView(View view) {
        this.panelView = view.findViewById(R.id.main_left_tools);
        this.leftToolsPanel = new AlertSource(view);
        this.leftToolsPanel.init();
    }
}
