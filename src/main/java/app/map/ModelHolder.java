/*
 * Keeps one LeftToolsController in a static field set through setSharedModel.
 */
package app.map;

import app.midaro.ui.LeftToolsController;

public class ModelHolder {
    public static void setSharedModel(LeftToolsController model) {
        sharedModel = model;
    }

    private static LeftToolsController sharedModel;
}
