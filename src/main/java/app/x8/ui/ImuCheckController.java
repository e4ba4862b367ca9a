/*
 * Runs an IMU self-check. showCheckDialog asks for confirmation, startCheck sends the start
 * command, and a Handler then polls once a second for the status of IMUs 1 and 2. Replies land in
 * imuInfo1 and imuInfo2 and are judged on a later tick. The callback then receives status 0 (link
 * lost or time-out), 1 (both IMUs passed) or 2 (error codes, with text).
 */
package app.x8.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.widget.CustomDoubleDialog;

import app.ack.AckCheckImu;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.CommandSender;
import app.core2.DroneHub;
import app.util2.ByteConverter;

/**
 * IMU 检测控制器
 */
public class ImuCheckController {
    public interface ImuCheckCallback {
        void onRetry();

        void onCheckStarted();

        void onCheckResult(int status, String text);
    }

    Context context;

    /**
     * Latest reply per IMU, cleared at start and after a verdict; status 4 counts as finished.
     */
    AckCheckImu imuInfo1;
    AckCheckImu imuInfo2;

    CommandSender commander;
    ImuCheckCallback callback;

    private CustomDoubleDialog dialog;

    public ImuCheckController(Context context, CommandSender commander, ImuCheckCallback callback) {
        this.context = context;
        this.commander = commander;
        this.callback = callback;
    }

    /**
     * Ticks since startCheck, compared against the limit of 65.
     */
    volatile int pollCount = 0;
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the controller.
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pollCount++;
                    if (!DroneHub.getInstance().getAircraft().isConnected()) {
                        callback.onCheckResult(0, "");
                        stopPolling();
                    } else {
                        // 最多轮询 65 次
                        if (pollCount < 65) {
                            // Ticks 1 to 64 poll again and tick 65 reports status 0. With a 2 s
                            // first delay and 1 s spacing, the time-out comes about 66 s after
                            // start.
                            callback.onRetry();
                            checkImuStatus();
                        } else {
                            callback.onCheckResult(0, "");
                            stopPolling();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("StringFormatMatches")
    private void checkImuStatus() {
        // No request is sent for an IMU already at status 4, so its finished reply is kept.
        if (imuInfo1 == null || imuInfo1.getSensorMaintainStatus() != 4) {
            commander.getImuCheckStatus(1, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object state) {
                    imuInfo1 = (AckCheckImu) state;
                }
            });
        }

        if (imuInfo2 == null || imuInfo2.getSensorMaintainStatus() != 4) {
            commander.getImuCheckStatus(2, new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object state) {
                    imuInfo2 = (AckCheckImu) state;
                }
            });
        }

        // This check reads whatever replies have already arrived; a reply to a request sent in
        // this call counts only if it came back before this line.
        if (imuInfo1 != null && imuInfo1.getSensorMaintainStatus() == 4 && imuInfo2 != null && imuInfo2.getSensorMaintainStatus() == 4) {
            if (imuInfo1.getErrCode() == 0 && imuInfo2.getErrCode() == 0) {
                callback.onCheckResult(1, "");
            } else {
                // Both error codes go through ByteConverter into one formatted string.
                callback.onCheckResult(2, String.format(context.getString(R.string.x8_fc_item_imu_error_code), ByteConverter.toText(imuInfo1.getErrCode()), ByteConverter.toText(imuInfo2.getErrCode())));
            }

            imuInfo2 = null;
            imuInfo1 = null;
            stopPolling();
            return;
        }

        // Not finished yet, so the next tick is queued.
        pollHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void stopPolling() {
        if (pollHandler != null) {
            pollHandler.removeMessages(0);
        }
    }

    /**
     * Counter and replies are reset before the start command; that command's reply is ignored, and
     * the first poll comes after 2 s.
     */
    private void startCheck() {
        pollCount = 0;
        imuInfo1 = null;
        imuInfo2 = null;
        commander.startImuCheck(new ResultCallback() {
            @Override
            public void onResult(CmdResult result, Object state) {
            }
        });
        callback.onCheckStarted();
        pollHandler.sendEmptyMessageDelayed(0, 2000);
    }

    public void showCheckDialog() {
        // Created once and reused on later calls.
        if (dialog == null) {
            dialog = new CustomDoubleDialog(context, context.getString(R.string.x8_fc_item_imu_check),
                    context.getString(R.string.x8_fc_item_imu_dialog),
                    new CustomDoubleDialog.ButtonClickListener() {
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

    public void cancelCheck() {
        stopPolling();
    }
}
