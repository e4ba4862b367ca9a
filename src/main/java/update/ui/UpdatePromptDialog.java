/*
 * Shows an update prompt with an animated image and two buttons, and reports the user's choice to
 * an UpdateListener. Either button first dismisses the dialog and then calls onConfirm or
 * onCancel. A forced prompt cannot be closed with the back key and relabels the ignore button,
 * which still reports a cancel. The animation starts when the dialog is created and is stopped by
 * the dismiss and cancel listeners.
 */
package update.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.briritor.app.x8p.R;

import app.ui.BaseDialog;

import app.core.AppContextHolder;

public class UpdatePromptDialog extends BaseDialog {

    /**
     * When true, the back key cannot close the dialog; touching outside is blocked in both modes.
     */
    private final boolean forced;  // ✅ 是否强制更新
    private UpdateListener listener;

    public UpdatePromptDialog(Context context, boolean forced, UpdateListener listener) {
        super(context, R.style.fimisdk_custom_dialog);
        this.listener = listener;
        this.forced = forced;
    }

    //立即更新
    private void onUpdateClicked(View v){
        // The dialog is dismissed before the callback runs, so it is already closing when the
        // listener acts.
        dismiss();
        if(listener != null){
            listener.onConfirm();
        }
    }

    //取消更新
    private void onCancelClicked(View v){
        dismiss();
        if(listener != null){
            listener.onCancel();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8s21_dialog_prompt_drone_update);
        setCanceledOnTouchOutside(false);

        Button btnIgnore = (Button)findViewById(R.id.btn_ignore);
        btnIgnore.setOnClickListener(this::onCancelClicked);

        if (forced) {
            setCancelable(false);             // 禁止返回键关闭
            btnIgnore.setText(R.string.fimi_sdk_update_return);
        }

        findViewById(R.id.btn_update_now).setOnClickListener(this::onUpdateClicked);

        ImageView imageView = findViewById(R.id.iv_connect);
        AnimationDrawable animationDrawable;
        // With a column count of 5, a different animation is loaded into the view. Otherwise the
        // layout's own drawable must be an AnimationDrawable or the cast fails.
        if (AppContextHolder.columnCount==5) {
            animationDrawable = (AnimationDrawable)getContext().getDrawable(R.drawable.x8s21_anim_rxd_drone);
            imageView.setImageDrawable(animationDrawable);
        }else {
            animationDrawable = (AnimationDrawable)imageView.getDrawable();
        }
        animationDrawable.start();

        AnimationDrawable finalAnimationDrawable = animationDrawable;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finalAnimationDrawable.stop();
            }
        });

        // Both listeners stop the animation, so it ends however the dialog is closed.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finalAnimationDrawable.stop();
            }
        });
    }

    public interface UpdateListener {
        void onConfirm();
        void onCancel();
    }
}
