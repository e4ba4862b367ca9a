/*
 * Polls a radio link device once a second and turns its reply frames into values for one listener.
 * start schedules StatusTask on a Timer, and each tick requests the frequency-point table (only
 * while it is missing) and then a status frame. Replies come back through onData, which parses
 * them into two reused message objects and hands these to the listener. The table (levels) and the
 * last ID-25 frame decide currentLevel and the header value set on the status message. reset stops
 * the timer and drops the table, so the next start fetches the table again; release also
 * unregisters.
 */
package app.codec;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import app.ack.AR8020Message;
import app.ack.AckFrequencyPoint;
import app.ack.Ar8020LinkDeviceInfo;
import app.callbacks.BrakeStopDialog;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.command.CommandBuilder;
import app.command2.FlightDataCallback;
import app.control.BaseCommandPresenter;
import app.control2.CommandSender;
import app.core.AppConfig;
import app.util2.ByteConverter;
import app.util2.AppLog;
import usb.session.DataCallback;

/**
 * AR设备的管理
 */
public class ArPresenter extends BaseCommandPresenter implements FlightDataCallback, DataCallback {
    /**
     * sensorData and rawFrame are each created once and parsed again in place for every matching
     * frame, so the listener receives the same object each time and must copy anything it keeps.
     */
    private final AR8020Message sensorData = new AR8020Message();
    private final Ar8020LinkDeviceInfo rawFrame = new Ar8020LinkDeviceInfo();
    /**
     * 外部设置的监听器
     */
    private app.callback.DataCallback listener;
    /** The channel page that shows the link quality while it is open (null when closed). */
    private BrakeStopDialog qualityPage;
    /**
     * 定时请求状态
     */
    private Timer timer;
    private StatusTask statusTask;
    /**
     * Frequency-point table from the device. It is null until the reply to loadLevels arrives and
     * again after reset, and while it is null onData sets no header.
     */
    private short[] levels;
    /**
     * 当前频率挡位
     */
    private short currentLevel;

    public ArPresenter() {
        registerHandler(this);
    }

    @SuppressLint("DefaultLocale")
    private String decodeValue(byte[] data, int code) {
        byte[] b = {0, 0, 0, 0};
        System.arraycopy(data, 0, b, 0, 4);
        double d = 0.0;
        // si32 reads bytes 3, 2, 1 as one 24-bit value and only code 4 uses it. vv reads the same
        // three bytes in the opposite order, and dividing it by 2^24 gives the fraction v used by
        // codes 1 and 2.
        double si32 = (((b[3] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | b[1] & 0xFF);
        if (data.length < 4) return "";
        int vv = ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
        double v = (double) vv / 16777216.0D;
        // Any code other than 1, 2 or 4 leaves d at 0, which gives "0". For code 1, b[0] = 2 with
        // bytes 1..3 zero gives (2 + 0) × 26 × 0.75 = 39.0. Codes 1 and 2 take b[0] signed, while
        // code 4 takes it unsigned.
        switch (code) {
            case 1:
                d = ((double) b[0] + v) * 26.0D * 0.75D;
                break;
            case 2:
                d = ((double) b[0] + v) * 40.0D * 1.5D;
                break;
            case 4:
                d = ((double) (b[0] & 0xFF) + si32 / 8388593.0) * 80.0D / 16.0D;
                break;
        }
        BigDecimal bigDecimal = new BigDecimal(d);
        // Rounds half-up to one decimal. For example d = 19.46 becomes 19.5, so tenths = 195,
        // whole = 19, tenthDigit = 5 and the result is "19.5". d = 39.0 gives tenthDigit 0 and
        // just "39". Math.abs drops the sign of the whole part.
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        int tenths = (int) (bigDecimal.doubleValue() * 10.0);
        int whole = tenths / 10;
        int tenthDigit = tenths % 10;
        if (tenthDigit > 0) {
            return String.format("%d.%d", Math.abs(whole), tenthDigit);
        } else {
            return String.format("%d", Math.abs(whole));
        }
    }

    /** Sets the radio's frequency point (channel index). */
    @Override
    public void fetchData(int index, app.callback.DataCallback callback) {
        // Builds a frequency command for index and sends it; the callback argument is not used
        // here.
        sendCommand(new CommandBuilder().buildFrequencyCommand(index));
    }

    /** The listener that hears each decoded radio status frame. */
    @Override
    public void queryData(app.callback.DataCallback callback) {
        // Only the latest listener is kept. Passing null stops delivery, because onData checks for
        // null before each call.
        this.listener = callback;
    }

    @Override
    public void setBrakeStopDialog(BrakeStopDialog page) {
        this.qualityPage = page;
    }

    public void start() {
        // Does nothing while a timer exists, so repeated calls don't stack tasks. The first tick
        // runs at once (delay 0) and then every 1000 ms.
        if (timer == null) {
            timer = new Timer();
            statusTask = new StatusTask();
            timer.schedule(statusTask, 0L, 1000L);
        }
    }

    @Override
    public void reset() {
        // Cancels both the timer and its task and nulls them, so start can schedule afresh.
        // Clearing levels makes the next tick request the frequency points again.
        if (timer != null) {
            timer.cancel();
        }
        if (statusTask != null) {
            statusTask.cancel();
        }
        timer = null;
        statusTask = null;
        levels = null;
    }

    public void loadLevels() {
        // Requests the table only while it is missing. Every StatusTask tick calls this, so a
        // failed or non-AckFrequencyPoint reply is simply requested again a second later.
        if(levels == null){
            CommandSender.getInstance().requestFrequencyPoints(new ResultCallback() {
                @Override
                public void onResult(CmdResult result, Object data) {
                    if(result.isSuccess()){
                        if(data instanceof AckFrequencyPoint){
                            AckFrequencyPoint point = (AckFrequencyPoint) data;
                            levels = point.getFrequencyPointArray();
                        }
                    }
                }
            });
        }
    }

    @Override
    public short[] readValues() {
        return levels;
    }

    public void requestStatus() {
        // StatusTask sends this each tick, right after loadLevels.
        sendCommand(new CommandBuilder().buildDefaultCommand());
    }

    /** Sets the radio's mode. */
    @Override
    public void queryByType(byte value, app.callback.DataCallback callback) {
        // Builds a mode command from value; the callback argument is not used here.
        sendCommand(new CommandBuilder().buildModeCommand(value));
    }

    @Override
    public short readValue() {
        // Holds 0 until a status frame arrives with the table loaded. After that it holds the
        // table entry at the last reported channel.
        return currentLevel;
    }

    @Override
    public void onData(byte[] response) {
        // Frames shorter than 4 bytes are dropped. The command ID is read from bytes 2 and 3, low
        // byte first, so 0x11, 0x00 gives 17.
        if (response.length < 4) return;
        int commandId = ((response[3] & 0xFF) << 8) + (response[2] & 0xFF);
        if (commandId == 17 || commandId == 104) {
            // For IDs 17 and 104 the listener is called before the header is set below.
            sensorData.parseLength(response);
            if (listener != null) {
                listener.onData(sensorData);
            }
            if (levels != null) {
                // A channel index at or past the table length leaves currentLevel and the header
                // unchanged.
                if (sensorData.getItChannel() < levels.length) {
                    currentLevel = levels[sensorData.getItChannel()];
                    // Hop mode comes from the last ID-25 frame parsed into rawFrame. In mode 1 the
                    // header comes from decodeValue of its register bytes and band; otherwise it
                    // is the table entry.
                    if (rawFrame.getItHopMode() == 1) {
                        String name = decodeValue(rawFrame.itRegs, rawFrame.band);
                        try {
                            // Only whole-number strings parse. A result such as "19.5" throws
                            // NumberFormatException, which is printed and leaves the header as it
                            // was.
                            short h = Short.parseShort(name);
                            sensorData.setHeader(h);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        sensorData.setHeader(currentLevel);
                    }
                }
            }
        } else if (commandId == 25) {
            // ID 25 refreshes rawFrame, which the hop-mode check above reads for the next status
            // frame.
            rawFrame.parseLength(response);
            if (listener != null) {
                listener.onData(rawFrame);
            }
        } else if (commandId == 77) {
            String value = String.format("%02X ", response[13]);
            // ID 77 only logs the whole frame as hex.
            AppLog.info("ar1002", "寄存器："+ByteConverter.bytesToHex(response));
        }
    }

    private class StatusTask extends TimerTask {
        @Override
        public void run() {
            // In simulate mode a tick sends nothing at all and leaves the counter alone.
            if(AppConfig.simulateMode) return;

            AppConfig.requestCounter.get();
            // Resets the shared request counter to 0 once per tick, before the two requests go
            // out.
            AppConfig.requestCounter.set(0);
            loadLevels();
            requestStatus();
        }
    }
    @Override
    public void sendByType(byte value, app.callback.DataCallback callback) {
        // Sends a single-byte command built from value; the callback argument is not used here.
        sendCommand(new CommandBuilder().buildSingleByteCommand(value));
    }

    /** Stops the status task and leaves the event bus. */
    @Override
    public void release() {
        // Stops polling and clears the table first; the listener field stays set.
        reset();
        unregister();
    }
}
