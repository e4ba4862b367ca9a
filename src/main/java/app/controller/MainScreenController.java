/*
 * Wraps an AiGravitationExecutePanel that initWithListener() creates with the main activity, view
 * and SDK command sender. updateTrack() later hands it the parent lifecycle callback and control
 * sender, so initWithListener() must come first.
 */
package app.controller;

import android.view.View;

import app.ai.panel.AiGravitationExecutePanel;
import app.control2.ControlSender;
import app.control2.SdkCommandSender;
import app.ui.panel.LifecycleCallback;

import com.briritor.app.x8d.ui.activity.X8sMainActivity;

public class MainScreenController extends BaseController {

    private AiGravitationExecutePanel delegate;



    public void initWithListener(X8sMainActivity x8sMainActivity, View view, SdkCommandSender sdkCommandSender) {
        delegate = new AiGravitationExecutePanel(x8sMainActivity,view,sdkCommandSender);
    }


    public void updateTrack(LifecycleCallback fatherLifecycle, ControlSender controller) {
        delegate.setControllers(fatherLifecycle,controller);
    }
}
