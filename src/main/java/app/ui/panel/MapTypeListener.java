package app.ui.panel;

/**
 * Single-method listener notified with an integer type id on each update.
 */
public interface MapTypeListener {

    /**
     * Called with an updated type value.
     * @param type selected type id
     */
    void update(int type);
}
