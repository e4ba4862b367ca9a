/*
 * init builds an edit view for one map point at a given index, passing the activity, host view,
 * controller and panel along; the view is kept, but no other call reaches it.
 */
package app.overlay;

import android.app.Activity;
import android.view.View;

import app.ai.panel2.GalbeVanPanel;
import ai.mode.listener.MapVideoController;
import ai.mode.panel.GalbeVanEditView;
import map.model.MapPoint;

public class RouteNodeOverlay extends BaseOverlay {
    private GalbeVanEditView delegate;

    public void init(Activity activity, View hostView, int index, MapPoint point, MapVideoController listener, GalbeVanPanel mode) {
        delegate = new GalbeVanEditView(activity, hostView, index, point, listener, mode);
    }
}
