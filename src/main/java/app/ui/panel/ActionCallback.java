package app.ui.panel;

/**
 * The drone state page's "more" link.
 */
public interface ActionCallback {

    void onMoreClick();
}
