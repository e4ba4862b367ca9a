/*
 * Modal dialog that spins a loading image without end while a check runs; touching outside does
 * not close it, and the first back key press is consumed. The constructor builds the animator and
 * starts it at once. onStop cancels it and resets the state to idle, and onStart restarts it only
 * from idle, so each showing gets one running spin.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.briritor.app.x8d.R;

public class ImuCheckingDialog extends Dialog {

    ImageView loadingView;

    private ObjectAnimator spinAnimator;
    /**
     * Holds one of the three state constants below; initAnimator sets it to idle before the first
     * toggle.
     */
    private int animState;
    private final int stateRunning = 1;
    private final int statePaused = 2;
    private final int stateIdle = 3;

    public ImuCheckingDialog(Context context) {
        super(context, R.style.fimisdk_custom_dialog);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.x8d_imu_view_custom_checking_dialog);

        loadingView = (ImageView) findViewById(R.id.x8_view_imu_checking_loading);
        initAnimator();
        toggleAnimation();
        // keyListener is assigned by its field initializer before this constructor body runs, so
        // it is not null here.
        this.setOnKeyListener(keyListener);
    }

    private void initAnimator() {
        animState=stateIdle;
        // One full turn from 0 to 360 degrees every 1500 ms at constant speed, starting again from
        // 0 each time.
        spinAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0.0f, 360.0f);
        spinAnimator.setDuration(1500);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * Idle goes to running, and running and paused alternate. The state returns to idle only when
     * the dialog stops, so start() runs once per showing.
     */
    public void toggleAnimation() {
        if (animState == stateIdle) {
            spinAnimator.start();
            animState=stateRunning;
        } else if (animState == statePaused) {
            spinAnimator.resume();
            animState=stateRunning;
        } else if (animState == stateRunning) {
            spinAnimator.pause();
            animState = statePaused;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first show the constructor has already set the state to running, so this does
        // nothing; after onStop it restarts the spin.
        if (animState == stateIdle) {
            toggleAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        spinAnimator.cancel();
        animState = stateIdle;
    }

    // Swallows the back key so the dialog cannot be dismissed with it
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Repeated events and other keys return false and get the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };
}
