package panel;

/**
 * The hanger menu's two actions: lock and unlock the hanger.
 */
public interface PanelActionListener {
    void onLock();

    void onUnlock();
}
