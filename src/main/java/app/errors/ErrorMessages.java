package app.errors;

import android.content.Context;

/**
 * Texts for the error codes replies carry: command report codes as x8_general_return_{code},
 * upgrade codes as x8_error_code_update_{code}; "" when the app has no text for a code.
 */
public class ErrorMessages {
    /** The relay mirrors the aircraft's connection (no relay of its own to watch). */
    public static boolean alternateMode = false;
    public static boolean isRelease = true;

    private static String lookup(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getCommandErrorText(Context context, int code) {
        return lookup(context, "x8_general_return_" + code);
    }

    public static String getMessage(Context context, int code) {
        return getCommandErrorText(context, code);
    }

    public static String getErrorMessage(Context context, int code) {
        return getCommandErrorText(context, code);
    }

    public static String getErrorText(Context context, int code) {
        return lookup(context, "x8_error_code_update_" + code);
    }
}
