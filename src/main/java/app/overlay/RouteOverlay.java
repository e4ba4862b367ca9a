/*
 * Wraps an auto-photo execute view that init builds from the activity, host view, total point
 * count and width. bindData supplies its callback, control sender and an auto-photo panel; release
 * refreshes its summary and bindEvent starts execution. All need init first.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import app.ai.panel2.AiAutoPhotoPanel;
import app.callbacks.TripleActionCallback;
import app.callbacks.ExpandCallback;
import app.control2.ControlSender;
import ai.mode.panel.AutoPhotoExecuteView;

public class RouteOverlay extends BaseOverlay {
    private AutoPhotoExecuteView delegate;

    public void init(Activity activity, View hostView, int totalPoints, int width) {
        delegate = new AutoPhotoExecuteView(activity, hostView, totalPoints, width);
    }

    public void bindData(TripleActionCallback listener, ControlSender controller, AiAutoPhotoPanel view) {
        delegate.setDependencies(listener, controller, view);
    }

    public void release() {
        delegate.refreshSummary();
    }

    public void bindEvent(ExpandCallback callback) {
        delegate.startExecute(callback);
    }
}
