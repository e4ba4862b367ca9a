/*
 * Runs a two-sensor IMU check behind a confirmation dialog and polls both sensors until each
 * reports status 0x04 or the poll gives up. Confirming the dialog resets state, sends the start
 * command, calls onStart and schedules the first poll tick 2 seconds later on pollHandler. Each
 * tick counts a retry and stops with result 0 when the aircraft is disconnected or after 65 ticks.
 * Otherwise it requests status for sensors 1 and 2. It then reports result 1 when both error codes
 * are zero, result 2 with both codes formatted into a message, or schedules the next tick a second
 * later.
 */
package app.x8d.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briritor.app.x8d.R;
import com.briritor.app.x8d.widget.DoubleButtonDialog;

import app.ack.AckCheckImu;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.util2.ByteConverter;

public class ImuCheckHelper {

    Context context;
    CommandSender flightController;
    ImuCheckListener listener;
    private DoubleButtonDialog dialog;
    AckCheckImu firstImu;
    AckCheckImu secondImu;
    /**
     * Counts poll ticks since startCheck; reaching 65 ends the check. The first tick comes 2 s
     * after start and later ones about 1 s apart, so the 65th lands near 66 s.
     */
    volatile int retryCount = 0;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the helper, and ticks run there.
     */
    Handler pollHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    retryCount = retryCount + 1;
                    if (!DroneHub.getInstance().getAircraft().isConnected()) {
                        listener.onResult(0, "");
                        cancelPoll();
                    } else if (retryCount >= 65) {
                        listener.onResult(0, "");
                        cancelPoll();
                    } else {
                        listener.onRetry();
                        pollImuStatus();
                    }
                    break;
            }
        }
    };

    public ImuCheckHelper(Context context, CommandSender fc, ImuCheckListener listener) {
        this.context = context;
        this.flightController = fc;
        this.listener = listener;
    }

    @SuppressLint("StringFormatMatches")
    private void pollImuStatus() {
        // A sensor is requested again only until its last stored reply reaches 0x04; a finished
        // sensor is not queried again.
        if (firstImu == null || firstImu.getSensorMaintainStatus() != 0x04) {
            flightController.getImuCheckStatus(1, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object ack) {
                    firstImu = (AckCheckImu) ack;
                }
            });
        }

        if (secondImu == null || secondImu.getSensorMaintainStatus() != 0x04) {
            flightController.getImuCheckStatus(2, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object ack) {
                    secondImu = (AckCheckImu) ack;
                }
            });
        }

        // Decides from replies already stored by earlier callbacks, not from the requests just
        // sent. A result therefore appears at least one tick after both sensors report 0x04.
        if (firstImu != null && firstImu.getSensorMaintainStatus() == 0x04 && secondImu != null && secondImu.getSensorMaintainStatus() == 0x04) {
            if(firstImu.getErrCode() == 0 && secondImu.getErrCode() == 0){
                listener.onResult(1, "");
            } else {
                listener.onResult(2, String.format(context.getString(R.string.x8_fc_item_imu_error_code), ByteConverter.formatCode(firstImu.getErrCode()),
                        ByteConverter.formatCode(secondImu.getErrCode())));
            }
            // Clears the stored replies so a later check starts fresh.
            secondImu = null;
            firstImu = null;
            cancelPoll();
            return;
        }

        pollHandler.sendEmptyMessageDelayed(0, 1000);
    }



    /**
     * Every tick is scheduled as message 0, so dropping pending message 0 ends the loop.
     */
    private void cancelPoll() {
        if(pollHandler!=null){
            pollHandler.removeMessages(0);
        }
    }

    private void startCheck() {
        retryCount = 0;
        firstImu = null;
        secondImu = null;
        flightController.startImuCheck(new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object ack) {

            }
        });

        listener.onStart();
        // The start command's reply is ignored; polling begins on this timer regardless.
        pollHandler.sendEmptyMessageDelayed(0, 2000);
    }

    public void show() {
        // The dialog is built once and reused; only the right button starts a check.
        if (null == dialog) {
            dialog = new DoubleButtonDialog(context, context.getString(R.string.x8_fc_item_imu_check),
                    context.getString(R.string.x8_fc_item_imu_dialog), new DoubleButtonDialog.ButtonClickListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    startCheck();
                }
            });
        }

        dialog.show();
    }

    /**
     * Removes pending ticks so no further polls run or reach the listener.
     */
    public void release() {
        cancelPoll();
    }

    public interface ImuCheckListener {
        void onStart();

        void onRetry();

        void onResult(int result, String content);
    }
}
