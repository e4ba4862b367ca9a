/*
 * Callback pair for an upgrade: one result object, or an error message.
 */
package firmware.update;

public interface UpdateListener {

    void onResult(Object o);

    void onError(String error);
}
