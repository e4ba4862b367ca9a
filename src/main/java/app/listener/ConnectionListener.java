/*
 * Four callbacks, each a boolean flag with a status code, text, name or error text.
 */
package app.listener;

public interface ConnectionListener {
    void onStatusCode(boolean flag, int code);
    void onTextReceived(boolean flag, String text);

    void onNameChanged(boolean flag, String name);

    void onErrorText(boolean flag, String text);
}
