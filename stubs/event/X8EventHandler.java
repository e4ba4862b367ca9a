/*
 * Stand-in for the support-chat SDK's client access (an outside SDK that can't be had here).
 * register(context) opens the chat as far as a stand-in can: a dialog saying that the chat
 * service is not part of this build.
 */
package event;

import android.app.AlertDialog;
import android.content.Context;

public final class X8EventHandler {

    public static final class Client {
        public void register(Context context) {
            new AlertDialog.Builder(context)
                    .setTitle("Support chat")
                    .setMessage("The support-chat service is not part of this build.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private static final X8EventHandler INSTANCE = new X8EventHandler();
    private final Client client = new Client();

    public static X8EventHandler getInstance() {
        return INSTANCE;
    }

    public Client getClient() {
        return client;
    }
}
