/*
 * Reports a boolean flag for each of eight named keys and the hanger switch, an integer level
 * through onIndex, and a clear signal through onClear.
 */
package app.listener2;

public interface FlagListener {
    void onNextItemKey(boolean flag);

    void onHangerSwitch(boolean on);

    void onShoutKey(boolean flag);

    void onMegaphoneKey(boolean flag);

    void onPreviousItemKey(boolean flag);

    void onAlbumKey(boolean flag);

    void onCameraSettingsKey(boolean flag);

    void onIndex(int level);

    void onCameraAdjustKey(boolean flag);

    void onSwapViewKey(boolean flag);

    void onClear();
}
