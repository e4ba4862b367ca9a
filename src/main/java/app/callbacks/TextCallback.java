/*
 * Listener for a ready text string and for a separate tap event.
 */
package app.callbacks;

public interface TextCallback {
    void onTextReady(String text);
    void onTap();

}
