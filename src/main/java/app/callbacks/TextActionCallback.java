/*
 * Listener for a text value and for one no-argument action.
 */
package app.callbacks;

public interface TextActionCallback {
    void onText(String text);
    void onAction();
}
