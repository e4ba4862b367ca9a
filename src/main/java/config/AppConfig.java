package config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.AppContextHolder;
import app.util2.ByteConverter;
import app.util2.AppLog;
import io.IoUtils;

/**
 * The flight-log recorder. While the aircraft flies (setFlightState(1)) every payload handed to a
 * save or record call is appended to the current log file, one record each: kind (byte), time
 * (long), length (short), bytes. Each flight gets its own folder files/x8FlightLog/yyyyMMddHHmmss
 * holding yyyy-MM-dd-HH-mm-ss{PLAYBACK_FOLDER}.fl. Landing (state 0) closes the file with a
 * 12-byte summary (little-endian): 0xFD 0x01, two zero bytes, flight seconds (int), distance
 * flown in metres (float, from the drone positions of the flight-state frames).
 */
public class AppConfig {
    private static final String TAG = "FlightLog";
    private static final AppConfig instance = new AppConfig();

    /** Marks a log file collected for upload in its name. */
    public final String collectFlag = "_collect";
    /** The playback screens read a log whose path holds this as a collected one. */
    public final String logDirName = collectFlag;
    private static final String LOG_FOLDER = "x8FlightLog";
    /** The part of a playback file's name that the collect flag goes in front of. */
    public static final String PLAYBACK_FOLDER = "_playback";

    public static final int KIND_FC = 1;
    private static final int KIND_RC = 2;
    private static final int KIND_RELAY = 3;
    public static final int KIND_LINK = 4;
    public static final int KIND_NFZ = 5;
    private static final int KIND_RAW = 6;
    private static final int KIND_RELAY_SIGNAL = 7;
    private static final int KIND_FORWARD = 9;

    private int flightState;
    private boolean pendingFlag;
    private String currentLogFileName;
    private DataOutputStream out;
    private long openTime;
    private double distance;
    private double lastLat;
    private double lastLng;
    private boolean hasPosition;

    public static AppConfig getInstance() {
        return instance;
    }

    public synchronized void setFlightState(int state) {
        if (state == flightState) {
            return;
        }
        flightState = state;
        if (state == 1) {
            open();
        } else {
            close();
        }
    }

    public void setPendingFlag(boolean pending) {
        this.pendingFlag = pending;
    }

    public boolean isPending() {
        return pendingFlag;
    }

    public String getCurrentLogFileName() {
        return currentLogFileName;
    }

    public void saveFcPayload(byte[] payload) {
        write(KIND_FC, payload);
    }

    public void saveRcPayload(byte[] payload) {
        write(KIND_RC, payload);
    }

    public void saveRelayPayload(byte[] payload) {
        write(KIND_RELAY, payload);
    }

    public void saveLinkPayload(byte[] payload) {
        write(KIND_LINK, payload);
    }

    public void saveNfzPayload(byte[] payload) {
        write(KIND_NFZ, payload);
    }

    public void recordRawFrame(byte[] frame) {
        write(KIND_RAW, frame);
    }

    /**
     * A frame the dispatcher hands on (its sendResponse): flagged ones (the flight controller's
     * telemetry, group 0x0C: state, signal, home, battery, position; the relay's device state) are
     * kept as FC records, their payload after the 16-byte header.
     */
    public void handleData(byte[] frame, boolean enabled) {
        if (enabled && frame.length > 16) {
            write(KIND_FC, java.util.Arrays.copyOfRange(frame, 16, frame.length));
        }
    }

    /** A payload passed on to the app as is. */
    public void handlePayload(byte[] payload) {
        write(KIND_FORWARD, payload);
    }

    /** The relay's link type with the signal strength at that time. */
    public void recordRelay(int type, long time, float signal) {
        int bits = Float.floatToIntBits(signal);
        write(KIND_RELAY_SIGNAL, new byte[]{(byte) type, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24)});
    }

    /** The folder holding one folder per recorded flight; null before the app has a context. */
    public File getLogDir() {
        if (AppContextHolder.getContext() == null) {
            return null;
        }
        return new File(AppContextHolder.getContext().getFilesDir(), LOG_FOLDER);
    }

    private void open() {
        if (getLogDir() == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(getLogDir(), new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now));
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        currentLogFileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(now) + PLAYBACK_FOLDER + ".fl";
        openTime = now.getTime();
        distance = 0;
        hasPosition = false;
        try {
            out = new DataOutputStream(new FileOutputStream(new File(dir, currentLogFileName)));
        } catch (IOException e) {
            AppLog.error(TAG, "open log", e);
            out = null;
        }
    }

    private void close() {
        if (out != null) {
            try {
                int seconds = (int) ((System.currentTimeMillis() - openTime) / 1000);
                out.write(new byte[]{(byte) 0xFD, 0x01, 0, 0});
                out.write(ByteConverter.intToBytes(seconds));
                out.write(ByteConverter.floatToBytes((float) distance));
                out.close();
            } catch (IOException e) {
                AppLog.error(TAG, "close log", e);
                IoUtils.closeQuietly(out);
            }
            out = null;
            // The file is complete: the flight-log list may show it.
            currentLogFileName = null;
        }
    }

    private synchronized void write(int kind, byte[] data) {
        if (out == null || data == null) {
            return;
        }
        if (kind == KIND_FC) {
            addPosition(data);
        }
        try {
            out.writeByte(kind);
            out.writeLong(System.currentTimeMillis());
            out.writeShort(data.length);
            out.write(data);
        } catch (IOException e) {
            AppLog.error(TAG, "write log", e);
        }
    }

    /** A flight-state frame (group 0x0C, id 6): its longitude and latitude add to the distance. */
    private void addPosition(byte[] payload) {
        if (payload.length < 20 || (payload[0] & 0xFF) != 0x0C || payload[1] != 6) {
            return;
        }
        double lng = Double.longBitsToDouble(ByteConverter.readLong(payload, 4, true));
        double lat = Double.longBitsToDouble(ByteConverter.readLong(payload, 12, true));
        if (hasPosition) {
            float[] result = new float[1];
            android.location.Location.distanceBetween(lastLat, lastLng, lat, lng, result);
            distance += result[0];
        }
        lastLat = lat;
        lastLng = lng;
        hasPosition = true;
    }
}
