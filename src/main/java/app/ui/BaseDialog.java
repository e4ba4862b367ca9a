package app.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs, each shown with its own dialog theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
