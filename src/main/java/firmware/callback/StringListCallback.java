/*
 * Adds delivery of a list of strings to the success and failure callbacks.
 */
package firmware.callback;

import java.util.ArrayList;

public interface StringListCallback extends ResultCallback {
    void onResult(ArrayList<String> items);
}
