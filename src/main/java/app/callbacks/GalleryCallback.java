/*
 * Listener for gallery open, close and refresh, and for choosing a camera settings menu item.
 */
package app.callbacks;

import com.briritor.app.x8p.controls.camera.CameraSettings2;

public interface GalleryCallback {
    void onOpen();

    void onClose();

    void onRefresh();

    void onItemSelected(CameraSettings2.MenuType item);
}
