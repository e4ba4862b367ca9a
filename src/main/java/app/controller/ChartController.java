/*
 * Builds a GalbeVanPointEditPanel from everything passed to initialize(). attach() is not
 * overridden here, so attach() only stores the view and creates no panel.
 */
package app.controller;

import android.app.Activity;
import android.view.View;

import ai.follow.GalbeVanPanel;
import app.ai.panel.GalbeVanPointEditPanel;
import app.midaro.ui.MapVideoController;
import map.model.MapPoint;

public class ChartController extends BaseController {

    private GalbeVanPointEditPanel delegate;

    public void initialize(Activity activity, View view, int mode,MapPoint data,MapVideoController mapVideoController, GalbeVanPanel galbeVanPanel) {
        delegate = new GalbeVanPointEditPanel(activity,view,mode,data,mapVideoController,galbeVanPanel);
    }
}
