package listener;

/**
 * A receiver of the FPV view's decoded frames (FimiH264Video is one and keeps another); the view
 * declares no calls on it.
 */
public interface FrameDataListener {
}
