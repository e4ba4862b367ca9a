package camera;

/**
 * Handle passed with a live-video source to the FPV view (FimiH264Video.initCamera); the view
 * declares no calls on it.
 */
public interface CameraCallback {
}
