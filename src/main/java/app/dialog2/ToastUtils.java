/*
 * Shows a centered toast with a custom layout of title and message, cancelling the previously
 * shown toast so only one is on screen at a time.
 */
package app.dialog2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.feimi.common.R;

public class ToastUtils {
    /**
     * Last toast shown, shared by all calls so that each new call can cancel it.
     */
    private static Toast toast;
    public static void showToast(Context context, String title, String msg, int duration){
        if(context==null){
            return;
        }
        if(toast!=null) {
            toast.cancel();
        }
        Toast newToast = null;
        // Duration 0 means short and 1 long; any other value leaves newToast null, so the old
        // toast is cancelled, the field becomes null and nothing is shown.
        if(duration == 0) {
            newToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }else if(duration == 1) {
            newToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        View toast_view = null;
        if(newToast != null){
            // The custom view replaces the default text from makeText, so msg appears through
            // tv_msg.
            toast_view = LayoutInflater.from(context).inflate(R.layout.common_prompt_toast, null);
            newToast.setView(toast_view);
            TextView titleView = (TextView) toast_view.findViewById(R.id.tv_title);
            titleView.setText(title);
            TextView textView = (TextView) toast_view.findViewById(R.id.tv_msg);
            textView.setText(msg);
        }
        toast = newToast;

        if(toast != null)
            toast.setGravity(Gravity.CENTER, 0, 0);
        if(toast!=null)
            toast.show();
    }
}
