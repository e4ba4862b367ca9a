package app.util2;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain toasts; a new one replaces the one still showing. A duration of 0 is short, 1 long.
 */
public class ToastUtils {

    private static Toast toast;

    public static void show(Context context, String msg, int duration) {
        showToast(context, msg, duration);
    }

    public static void showToast(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showNewToast(Context context, String msg, int duration) {
        showToast(context, msg, duration);
    }
}
