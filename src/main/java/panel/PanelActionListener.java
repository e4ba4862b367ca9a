package panel;

/**
 * The two actions of the hanger control dialog: lock or unlock the hanger (each opens its
 * confirmation).
 */
public interface PanelActionListener {
    void onLock();

    void onUnlock();
}
