package panel;

/**
 * The hanger menu's two actions: lock and unlock (each then asks for confirmation).
 */
public interface PanelActionListener {
    void onLock();

    void onUnlock();
}
