package app.ui.panel;

/**
 * The x8d flight screen's map/video switch, as MapVideoController reports it: the video taking
 * the full screen, the map taking it, a tap on the switch (with the full-screen state from before
 * it), and a tap on the pose-ball button.
 */
public interface QuadCallback {

    /** The video went to the full screen. */
    void onSwitchStart();

    /** The switch card was tapped; live is whether the video held the full screen before. */
    void onVideoSwitched(boolean live);

    /** The map went back to the small window. */
    void onSwitchEnd();

    /** The pose-ball button asks for the screen's controls. */
    void onControlsVisible(boolean visible);
}
