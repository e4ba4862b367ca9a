/*
 * Confirmation dialog for one hanger command: mode 1 sets the unlock texts and sends byte 2, and
 * any other mode keeps the layout's texts and sends byte 1. After the confirm button, the result
 * arrives through a callback; failure shows a toast, and success notifies the listener if one is
 * set.
 */
package hanger.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.widget.X8ToastUtil;

import app.ui.BaseDialog;

import app.callback.CmdResult;

import app.control2.SdkCommandSender;

public class HangerLockDialog  extends BaseDialog {

    // mode 1 unlocks the hanger, any other value locks it
    private int mode;
    /**
     * Optional; when it is null, a successful result is simply dropped.
     */
    private HangerConfirmListener listener;

    public HangerLockDialog(Context context, int mode){
        super(context, R.style.fimisdk_custom_dialog);
        this.mode = mode;
    }

    public interface HangerConfirmListener{
        void onConfirmed();
    }

    public void setListener(HangerConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up only after the layout is set here, so this setup runs when the
        // dialog is first created, not in the constructor.
        setContentView(R.layout.x8d_dialog_hanger_lock_confirm);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_ensure).setOnClickListener(this::onEnsureClick);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvWarn = (TextView) findViewById(R.id.tv_warn);
        TextView tvTips = (TextView) findViewById(R.id.tv_tips);
        // Only the unlock texts are set; in lock mode the layout's own texts stay.
        if(mode == 1){
            tvTitle.setText(R.string.x8s21_hanger_unlock_title);
            tvWarn.setText(R.string.x8s21_hanger_unlock_warn);
            tvTips.setText(R.string.x8s21_hanger_unlock_tips);
        }
    }

    private void onCancelClick(View v){
        dismiss();
    }

    private void onEnsureClick(View v){
        // The dialog closes before the command goes out. The listener is then told when a
        // successful result arrives.
        dismiss();
        if(mode == 1){
            requestUnlock();
        }else {
            requestLock();
        }
    }

    private void requestLock(){
        // Byte 1 requests a lock and byte 2 an unlock; each has its own result handler, so the
        // failure toast names the right action.
        SdkCommandSender.getInstance().sendByteCommand((byte) 1 ,this::onLockResult);
    }

    private void requestUnlock(){
        SdkCommandSender.getInstance().sendByteCommand((byte) 2 ,this::onUnlockResult);
    }

    private void onLockResult(CmdResult result, Object data){
        if(!result.isSuccess()){
            // The lock failure toast is short, while the unlock one is long.
            X8ToastUtil.showToast(getContext(), getContext().getString(R.string.x8s21_hanger_lock_failed),Toast.LENGTH_SHORT);
        }else if(listener!=null){
            listener.onConfirmed();
        }
    }

    private void onUnlockResult(CmdResult result, Object data){
        if(!result.isSuccess()){
            X8ToastUtil.showToast(getContext(), getContext().getString(R.string.x8s21_hanger_unlock_failed),Toast.LENGTH_LONG);
        }else if(listener!=null){
            listener.onConfirmed();
        }
    }
}
