package app.ui.panel;

import com.briritor.app.x8d.controls.camera.CameraControls;

/**
 * Defines the control callbacks for components that start, stop,
 * capture and receive a selected mode.
 */

public interface CameraCallback {

    /**
     * Called when the component should start.
     */
    void onStart();

    /**
     * Called when the component should stop.
     */
    void onStop();

    /**
     * Called to trigger a capture action.
     */
    void onCapture();

    /**
     * Called when a new mode is selected.
     *
     * @param mode the selected mode
     */
    void onModeSelected(CameraControls.Mode mode);
}
