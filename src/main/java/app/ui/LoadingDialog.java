/*
 * Shows a loading dialog that cannot be cancelled, uses a custom layout sized to its content, and
 * hides the system bars while it is shown.
 */
package app.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.briritor.app.x8d.R;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.fimisdk_custom_dialog);
    }

    private void hideSystemUi(View view){
        // Turns on sticky immersive mode with the status and navigation bars hidden, and lays the
        // view out as if the bars were absent.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }

    private void initView(Context context) {
        // Neither back nor a touch outside the dialog closes it; only dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8d_loading_progress_dialog);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Wrap-content on both axes makes the window only as large as the loaded layout.
        layoutParams.width = ActionBar.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ActionBar.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        // dismiss on a dialog that is not showing does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set in onCreate, so it is applied when the dialog is first shown.
        initView(getContext());
    }

    @Override
    public void show() {
        // The window is non-focusable while it is shown and the immersive flags are applied. The
        // flag is cleared afterwards so the dialog can take focus again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (getWindow() != null) {
            super.show();
        }
        hideSystemUi(this.getWindow().getDecorView());
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

}
