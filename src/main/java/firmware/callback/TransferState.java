/*
 * Holds a transfer's callback, result type, message and completion flag. Cancellation is a static
 * flag shared by every instance.
 */
package firmware.callback;

public class TransferState {
    public Class<?> resultType = null;
    public String message = null;
    public boolean completed = false;
    public ResultCallback callback;
    /**
     * Static, so setting it makes isCancelled return true for every TransferState.
     */
    public static boolean cancelled = false;

    public TransferState(ResultCallback cb) {
        this.callback = cb;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
