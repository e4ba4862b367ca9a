/*
 * Holds a SpeechHost that is built and started in bindView and owns the left tool strip. This
 * controller mostly null-checks and delegates to it, and release detaches the listener before
 * releasing the host.
 */
package ai.mode.listener;

import android.view.View;

import com.briritor.app.x8p.R;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.callbacks.BaseViewController;
import app.midaro.ui.SpeechHost;
import app.playback.FlightStatePlayback;

import java.util.List;

/**
 * Thin wrapper that forwards visibility, refresh, error codes and flight state to the SpeechHost
 * created in bindView. Calls made before bindView are dropped.
 */
public class LeftToolsPanel extends BaseViewController {

    private SpeechHost leftToolsPanel;

    public LeftToolsPanel(View view) {
        super(view);
    }

    /**
     * Empty hooks. clear, showPanel and onPanelReady do nothing here.
     */
    public void clear() {}

    @Override
    public void initViews() {}

    @Override
    public void onConnectionChanged(boolean connected) {
        SpeechHost panel = this.leftToolsPanel;
        if (panel != null) {
            panel.onRelayChanged(connected);
        }

    }

    public void showPanel() {
    }

    public void onPanelReady() {
    }

    public void refreshTools() {
        SpeechHost panel = this.leftToolsPanel;
        if (panel != null) {
            panel.resetTools();
        }

    }

    public void showErrorCodes(List<X8ErrorCodeInfo> errorCodes) {
        SpeechHost panel = this.leftToolsPanel;
        if (panel != null) {
            panel.setErrorCodes(errorCodes);
        }

    }

    public void showStatus(FlightStatePlayback status) {
        SpeechHost panel = this.leftToolsPanel;
        if (panel != null) {
            panel.setToolInfo(status);
        }

    }

    /**
     * Unlike the other forwarders, this has no null check, so it must not be called before
     * bindView.
     */
    public void setToolListener(SpeechHost.ToolListener listener) {
        this.leftToolsPanel.setToolListener(listener);
    }

    /**
     * The listener is detached first, so the host cannot call back into it while it shuts down.
     */
    public void release() {
        if (leftToolsPanel != null) {
            leftToolsPanel.setToolListener(null);
            leftToolsPanel.release();
        }
    }

    @Override
    public void bindView(View view) {
        // The panel view is the left-tools subview, while SpeechHost receives the whole root view.
        this.panelView = view.findViewById(R.id.main_left_tools);
        this.leftToolsPanel = new SpeechHost(view);
        this.leftToolsPanel.start();
    }
}
