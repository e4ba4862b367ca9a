/*
 * Wraps the left tools view and hands its work to a SpeechHost that bindView creates and starts.
 * Each forwarding call checks the host for null, so calls made before bindView do nothing.
 * setToolListener has no such check and needs bindView to have run first.
 */
package app.midaro.ui;

import android.view.View;

import com.briritor.app.x8d.R;
import com.briritor.x8sdk.entity.X8ErrorCodeInfo;

import app.ui.panel.BasePanel;

import java.util.List;

import app.playback.FlightStatePlayback;

/**
 * 左侧工具面板控制器
 */
public class LeftToolsController extends BasePanel {
    private SpeechHost speechHost;

    public LeftToolsController(View root) {
        super(root);
    }

    @Override
    public void bindView(View root) {
        contentView = root.findViewById(R.id.main_left_tools);
        // The host gets the whole root view, not just contentView.
        speechHost = new SpeechHost(root);
        speechHost.start();
    }

    @Override
    public void initViews() {

    }

    public void onShowTools() {

    }

    public void resetTools() {
        if (speechHost != null) {
            speechHost.resetTools();
        }
    }

    public void release() {
        if (speechHost != null) {
            speechHost.release();
        }
    }

    public void setErrorCodes(List<X8ErrorCodeInfo> data) {
        if (speechHost != null) {
            speechHost.setErrorCodes(data);
        }
    }

    public void setToolInfo(FlightStatePlayback info) {
        if (speechHost != null) {
            speechHost.setToolInfo(info);
        }
    }

    public void setToolListener(SpeechHost.ToolListener listener) {
        // Has no null check, unlike the other forwarding methods.
        speechHost.setToolListener(listener);
    }

    /**
     * Left empty, so hide, open and onShowTools have no effect in this panel.
     */
    @Override
    public void hide() {

    }

    @Override
    public void onRelayChanged(boolean connected) {
        if (speechHost != null) {
            speechHost.onRelayChanged(connected);
        }
    }

    @Override
    public void open() {

    }
}
