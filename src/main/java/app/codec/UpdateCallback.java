/*
 * Runs a firmware update over the list one entry at a time, with index marking the current one.
 * sendNext asks the camera module to accept a file of the current size; onDeviceReply sends a
 * put-file answer to startUpload, which streams the packets on its own thread, and sends status
 * answers to onStatus. Both success and fail record the entry in results, move index on and call
 * sendNext again, which calls finish once index passes the end of the list. Progress and the final
 * result go to the NightSceneDialog listener; onListStart halts everything.
 */
package app.codec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.ack.PutFileMessage;
import app.ack.UpdateStatusMessage;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command.CommandBase;
import app.command.DeviceCommands;
import app.command2.ListHandler;
import app.command2.NightSceneDialog;
import app.control.BaseCommandPresenter;
import app.device.DeviceCommand;
import app.util2.AppLog;
import app.util2.FilePathResolver;
import com.briritor.x8sdk.R;
import com.briritor.x8sdk.entity.UpdateCurrentProgressEntity;
import firmware.FirmwareInfo;
import firmware.check.FirmwareUpgradeHelper;

/**
 * Sends the drone firmware of an update run to the aircraft, one file after the other: a put-file
 * request (0x10/0x03) with the file size to the camera module, which answers with the highest
 * offset it takes; then the file in 1024-byte packets; then the device reports its update status
 * (0x10/0x06) until stage 0x20. Progress goes to the listener as 0..100 over all files (half for
 * the transfer, half for what the device reports); the end comes with the set of firmware and
 * each one's result.
 */
public class UpdateCallback extends BaseCommandPresenter implements ListHandler {
    private static final String TAG = "droneupdate";
    private static final int PACKET_SIZE = 1024;

    private final Context context2;
    private final DeviceCommands commands = new DeviceCommands();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NightSceneDialog listener;
    private List<FirmwareInfo> firmwares = new ArrayList<>();
    private final Set<FirmwareInfo> results = new LinkedHashSet<>();
    /**
     * -1 means no run is tracked; requestList counts a run as going only while index lies inside
     * the list.
     */
    private int index = -1;
    /**
     * Each firmware's 100 points are split: fileProgress covers the transfer (0..50) and
     * deviceProgress the device's own report (0..50).
     */
    private int fileProgress;
    private int deviceProgress;
    /**
     * Volatile because the upload thread reads it while the other methods set it.
     */
    private volatile boolean stopped;
    private Thread uploadThread;
    private String errorMessage;

    public UpdateCallback(Context context) {
        context2 = context;
        registerEventBus();
    }

    @Override
    public void setNightSceneDialog(NightSceneDialog dialog) {
        listener = dialog;
    }

    /**
     * Takes the list of the run without starting it (a run already going on the aircraft reports
     * into it).
     */
    @Override
    public void onFirmwareListLoaded(List<FirmwareInfo> infos) {
        firmwares = infos == null ? new ArrayList<FirmwareInfo>() : infos;
        // Only sets index when no run is tracked and sends nothing, so status replies from a run
        // already going on the aircraft are counted against the first firmware.
        if (index < 0 && !firmwares.isEmpty()) {
            index = 0;
        }
    }

    /**
     * Starts the run with the first firmware of the list.
     */
    @Override
    public void onFirmwareListUpdated(List<FirmwareInfo> infos) {
        firmwares = infos == null ? new ArrayList<FirmwareInfo>() : infos;
        results.clear();
        index = 0;
        stopped = false;
        sendNext();
    }

    /**
     * Reports where the run stands; the callback, if any, gets whether one is running.
     */
    @Override
    public void requestList(ResultCallback callback) {
        boolean running = index >= 0 && index < firmwares.size();
        if (running) {
            postProgress();
        }
        if (callback != null) {
            callback.onResult(new CmdResult(running, 0), null);
        }
    }

    @Override
    public void onListStart() {
        // Setting stopped first ends the upload loop at its next check and makes onDeviceReply
        // ignore later replies; the interrupt breaks the sleep, and removing all callbacks drops
        // queued progress posts.
        stopped = true;
        if (uploadThread != null) {
            uploadThread.interrupt();
        }
        unregister();
        handler.removeCallbacksAndMessages(null);
    }

    private FirmwareInfo current() {
        return index >= 0 && index < firmwares.size() ? firmwares.get(index) : null;
    }

    private void sendNext() {
        FirmwareInfo info = current();
        if (info == null) {
            finish();
            return;
        }
        fileProgress = 0;
        deviceProgress = 0;
        File file = new File(FilePathResolver.resolve(info.getFileName()));
        // A missing file fails only this firmware; fail then moves on to the next one.
        if (!file.isFile()) {
            fail(info, context2.getString(R.string.x8_error_code_update_3));
            return;
        }
        int size = (int) file.length();
        // The size goes out little-endian, for example 0x00012345 becomes {0x45, 0x23, 0x01,
        // 0x00}.
        byte[] sizeBytes = {(byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24)};
        AppLog.info(TAG, "put file " + info.getFileName() + " size=" + size);
        postProgress();
        sendCommand(commands.sendCameraPair(sizeBytes, new byte[]{0, 0, 0, 0}));
    }

    @Override
    public void onDeviceReply(int groupId, int msgId, DeviceCommand reply) {
        FirmwareInfo info = current();
        // Replies count only in group 0x10, from the camera module, and while an entry is current.
        if (stopped || info == null || groupId != 0x10
                || reply.getSrcId() != CommandBase.ModuleId.MODULE_CAMERA.ordinal()) {
            return;
        }
        if (msgId == 3 && reply instanceof PutFileMessage) {
            startUpload(info, ((PutFileMessage) reply).getMaxOffset());
        } else if (msgId == 6 && reply instanceof UpdateStatusMessage) {
            onStatus(info, (UpdateStatusMessage) reply);
        }
    }

    private void onStatus(FirmwareInfo info, UpdateStatusMessage status) {
        if (status.getResultCode() != 0) {
            fail(info, errorText(status.getResultCode()));
            return;
        }
        List<UpdateCurrentProgressEntity> list = status.getProgressList();
        if (list.isEmpty()) {
            return;
        }
        int progress = 0;
        String error = null;
        for (UpdateCurrentProgressEntity entity : list) {
            progress += entity.getProgress();
            // An entry counts as an error only if it has a nonzero result and has not reached 100.
            if (entity.getResult() != 0 && entity.getProgress() != 100) {
                error = errorText(entity.getResult());
            }
        }
        // The entries' mean is halved into the 0..50 share, for example progress 100 and 50 give
        // 150 / 2 / 2 = 37.
        deviceProgress = progress / list.size() / 2;
        // Stage 0x20 ends this firmware; other stages only refresh the progress.
        if (status.getUpdateStage() == 0x20) {
            if (error != null) {
                fail(info, error);
            } else {
                info.setUpdateResult("0");
                results.add(info);
                index++;
                sendNext();
            }
        } else {
            postProgress();
        }
    }

    private String errorText(int code) {
        int res = FirmwareUpgradeHelper.getErrorStringRes(code);
        // When no string resource matches, the raw code itself is the message.
        return res == 0 ? String.valueOf(code) : context2.getString(res);
    }

    private void fail(FirmwareInfo info, String reason) {
        AppLog.info(TAG, "update failed " + info.getSysName() + ": " + reason);
        info.setUpdateResult("1");
        info.setErrorCode(reason);
        errorMessage = reason;
        results.add(info);
        index++;
        sendNext();
    }

    private void finish() {
        boolean success = true;
        for (FirmwareInfo info : results) {
            // The run succeeds only if every recorded result is "0", so an empty list also reports
            // success.
            if (!"0".equals(info.getUpdateResult())) {
                success = false;
            }
        }
        // Reset first so that requestList reports no run once the listener hears the end.
        index = -1;
        if (listener != null) {
            listener.onResult(success, 100, new LinkedHashSet<>(results), success ? "" : errorMessage);
        }
    }

    private void postProgress() {
        FirmwareInfo info = current();
        if (listener == null || info == null || firmwares.isEmpty()) {
            return;
        }
        // For example, with three firmwares, index 1, fileProgress 50 and deviceProgress 25: (100
        // + 75) / 3 = 58; the cap at 99 leaves 100 to finish.
        int total = (index * 100 + fileProgress + deviceProgress) / firmwares.size();
        listener.onResult(true, Math.min(total, 99), null, info.getSysName());
    }

    private void startUpload(final FirmwareInfo info, final int maxOffset) {
        final String path = FilePathResolver.resolve(info.getFileName());
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
                    long length = file.length();
                    long position = 0;
                    // Packets go out only while their start is at most maxOffset, so maxOffset
                    // 2048 lets the packets at 0, 1024 and 2048 go.
                    while (!stopped && position < length && position <= maxOffset) {
                        int size = (int) Math.min(PACKET_SIZE, length - position);
                        byte[] data = new byte[size];
                        file.seek(position);
                        file.readFully(data);
                        sendCommand(commands.sendFirmwarePacket((int) position, data));
                        position += size;
                        // Sent bytes as the 0..50 transfer share, for example 3072 of 4096 bytes
                        // gives 37.
                        final int progress = (int) (position * 50L / length);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The post may run after the run moved on, so it only raises the
                                // progress and only for the same firmware.
                                if (progress > fileProgress && current() == info) {
                                    fileProgress = progress;
                                    postProgress();
                                }
                            }
                        });
                        // The short pause spaces the packets and gives the interrupt from
                        // onListStart a point to land.
                        Thread.sleep(1);
                    }
                } catch (Exception e) {
                    // Any exception, interruption included, just ends this transfer; nothing else
                    // is reported.
                    AppLog.debug(TAG, "upload stopped: " + e.getMessage());
                }
            }
        }, "drone-fw-upload");
        uploadThread.start();
    }
}
