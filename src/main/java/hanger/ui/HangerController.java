/*
 * Panel logic for the hanger: toggleHangerDialog opens or closes the control dialog, whose lock or
 * unlock choice opens a HangerLockDialog to confirm. A command that reports success sets
 * waitingResult, and onHangerStateChanged then watches the reported states to show the success
 * toast. onStatusUpdate keeps the lock button enabled only while the heartbeat reports the
 * aircraft grounded.
 */
package hanger.ui;

import android.view.View;
import android.widget.Toast;

import com.briritor.app.x8d.R;
import com.briritor.widget.X8ToastUtil;

import app.ui.panel.BasePanel;
import panel.PanelActionListener;

import app.util2.AppLog;

import app.ack.AutoFcHeart;

public class HangerController extends BasePanel {

    /**
     * Set by dialogListener once a lock or unlock command reports success, and cleared when a
     * matching state change shows its toast.
     */
    private boolean waitingResult;
    /**
     * The last nonzero hanger state; 0 is never stored, so a 0 report leaves the previous state in
     * place for the next comparison.
     */
    private int lastState;
    private HangerControlDialog hangerDialog;

    public HangerController(View view) {
        super(view);
    }

    @Override
    public void bindView(View view) {

    }

    @Override
    public void initViews() {

    }

    public void onStatusUpdate(AutoFcHeart heart) {
        // Only a dialog that is showing is updated; otherwise the heartbeat is ignored here.
        if(hangerDialog !=null && hangerDialog.isShowing()){
            hangerDialog.setLockEnabled(heart.isFlightPhaseGrounded());
        }
    }

    private HangerLockDialog.HangerConfirmListener dialogListener = new HangerLockDialog.HangerConfirmListener() {
        @Override
        public void onConfirmed() {
            waitingResult = true;
        }
    };

    public void toggleHangerDialog(){
        // A second call while the dialog shows closes it instead of opening another.
        if(hangerDialog !=null && hangerDialog.isShowing()){
            hangerDialog.dismiss();
            return;
        }
        hangerDialog = new HangerControlDialog(context, new PanelActionListener() {

            @Override
            public void onLock() {
                showLockDialog();
            }

            @Override
            public void onUnlock() {
                showUnlockDialog();
            }
        });
        hangerDialog.show();
    }

    private void showUnlockDialog(){
        HangerLockDialog dialog = new HangerLockDialog(context,1);
        dialog.setListener(dialogListener);
        dialog.show();
    }

    private void showLockDialog(){
        HangerLockDialog dialog = new HangerLockDialog(context,0);
        dialog.setListener(dialogListener);
        dialog.show();
    }

    /**
     * Until a command has been confirmed, states only update lastState. A
     * change from 1 to 2 counts as an unlock, and from 2 to 1 as a lock. Any other change keeps
     * waiting.
     */
    public void onHangerStateChanged(int state){
        if(!waitingResult){
            if(state!=0) {
                lastState = state;
            }
            return;
        }
        // For example, lastState 1 then state 2 shows the unlock toast; a 0 reported in between
        // neither matches nor overwrites lastState, so the 2 that follows still matches.
        if(lastState==1 && state==2){
            waitingResult = false;
            X8ToastUtil.showToast(context, context.getString(R.string.x8s21_hanger_unlock_success),Toast.LENGTH_LONG);
        }else if(lastState ==2 && state ==1){
            waitingResult = false;
            X8ToastUtil.showToast(context, context.getString(R.string.x8s21_hanger_lock_success),Toast.LENGTH_SHORT);
        }
        AppLog.info("hanger","hanger state="+state);
        if(state!=0) {
            lastState = state;
        }
    }
}
