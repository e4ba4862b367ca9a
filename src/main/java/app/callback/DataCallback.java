/*
 * Single-method callback that delivers an untyped value to the receiver.
 */
package app.callback;

public interface DataCallback {
    void onData(Object data);
}
