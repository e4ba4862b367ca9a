package app.ui.panel;

/**
 * Reports an index picked in a camera option list.
 */
public interface IntValueListener {

    void onValueChanged(int value);
}
