/*
 * Base Dialog that hides the status and navigation bars while shown. show() marks the window
 * unfocusable, shows it, applies immersive flags to the decor view, then makes it focusable again,
 * and subclasses get this simply by calling show().
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 无状态栏的dialog
 */
public class ImmersiveDialog extends Dialog {

    public ImmersiveDialog(Context context, int themeResId) {
        super(context,themeResId);
    }

    /**
     * With the sticky immersive flag, bars the user swipes into view hide themselves again.
     */
    private void applyImmersiveMode(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION      // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN           // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void show() {
        // Without a window the dialog is not shown at all.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // 显示前设为不可获取焦点，应用沉浸模式后再恢复
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            super.show();
        }

        // Flags go on the decor view after super.show, so they apply to the window now on screen.
        applyImmersiveMode(window.getDecorView());

        // Make the dialog focusable again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
