/*
 * Callback that receives a CmdResult together with a typed data value.
 */
package app.callback;

public interface ResultCallback<T> {
    void onResult(CmdResult result, T data);
}
