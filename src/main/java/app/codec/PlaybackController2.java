package app.codec;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ack.AckAvoidingObstaclesMode;
import app.ack.LowPowerOptAck;
import app.command2.ResponseHandler;
import app.core2.LinkState;
import app.playback.BatteryPlayback;
import app.playback.FlightStatePlayback;
import app.playback.HomeInfoPlayback;
import app.playback.ModeStateMessage;
import app.playback.NoFlyZonePlayback;
import app.playback.SignalPlayback;
import app.playback.SportStatePlayback;
import app.util2.AppLog;
import config.AppConfig;
import protocol.frame.ExtraData;

/**
 * Replays a flight log written by the recorder (config.AppConfig). The log's records are decoded
 * into the playback messages and grouped into frames of one second of flight (frameMap); playing
 * hands one frame per second to the listener, with the position in seconds.
 * playState: Payback while not playing, Stop while playing (the playback screen's names).
 */
public class PlaybackController2 {
    private static final String TAG = "Playback";
    private static final long FRAME_MS = 1000;

    public enum PlayState {
        Payback, Stop
    }

    /** The decoded messages of each second of the flight; null until the log is loaded. */
    public List<List<Object>> frameMap;
    public PlayState playState = PlayState.Payback;
    /** The next frame to play. */
    public int position;
    /** Frames per unit of the progress bar. */
    public int step = 1;

    private View loadingView;
    private ResponseHandler listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkState linkState = new LinkState();
    private boolean running;
    private int playMode;
    private int nextPosition;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || frameMap == null) {
                return;
            }
            // After a seek the panels are brought to the state at the new position first.
            if (playMode == 1 && position != nextPosition) {
                replayTo(position);
            }
            playMode = 0;
            if (position >= frameMap.size()) {
                running = false;
                playState = PlayState.Payback;
                position = frameMap.size();
                nextPosition = position;
                listener.onFlagChanged(position / step, true);
                return;
            }
            dispatch(frameMap.get(position));
            position++;
            nextPosition = position;
            listener.onFlagChanged(position / step, false);
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setListener(ResponseHandler listener) {
        this.listener = listener;
    }

    /** Reads and decodes the log on a worker thread; the listener gets the length in seconds. */
    public void load(final String path) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new Thread(() -> {
            final List<List<Object>> frames = readFrames(path);
            handler.post(() -> {
                frameMap = frames;
                position = 0;
                nextPosition = 0;
                listener.onStateChanged(frames.size() / step, !frames.isEmpty());
                if (frames.isEmpty()) {
                    listener.onIdle();
                }
            });
        }, "playback-load").start();
    }

    /** Plays from the position while the state is Stop (playing). */
    public void play() {
        if (playState == PlayState.Stop && !running && frameMap != null) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Clears the panels before playing on from a new position. */
    public void prepare() {
        listener.onReset();
        nextPosition = -1;
    }

    /** 1: the position was set by the user (a seek). */
    public void setPlayMode(int mode) {
        this.playMode = mode;
    }

    private void replayTo(int end) {
        listener.onReset();
        for (int i = 0; i < end && i < frameMap.size(); i++) {
            dispatch(frameMap.get(i));
        }
    }

    private void dispatch(List<Object> frame) {
        for (Object o : frame) {
            if (o instanceof FlightStatePlayback) {
                linkState.setLink((FlightStatePlayback) o);
                listener.onFlightState((FlightStatePlayback) o, linkState);
            } else if (o instanceof SportStatePlayback) {
                listener.onSportState((SportStatePlayback) o);
            } else if (o instanceof BatteryPlayback) {
                listener.onBattery((BatteryPlayback) o);
            } else if (o instanceof SignalPlayback) {
                listener.onSignal((SignalPlayback) o);
            } else if (o instanceof HomeInfoPlayback) {
                listener.onHomeInfo((HomeInfoPlayback) o);
            } else if (o instanceof NoFlyZonePlayback) {
                listener.onNoFlyZone((NoFlyZonePlayback) o);
            } else if (o instanceof LowPowerOptAck) {
                listener.onLowPowerOpt((LowPowerOptAck) o);
            } else if (o instanceof AckAvoidingObstaclesMode) {
                listener.onAvoidingObstaclesMode((AckAvoidingObstaclesMode) o);
            } else if (o instanceof ModeStateMessage) {
                listener.onModeState((ModeStateMessage) o);
            }
        }
    }

    /**
     * The records (kind, time, length, payload) up to the 0xFD summary, by second from the first
     * record. A damaged end keeps what was read before it.
     */
    static List<List<Object>> readFrames(String path) {
        List<List<Object>> frames = new ArrayList<>();
        long start = -1;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            while (true) {
                int kind = in.readUnsignedByte();
                if (kind == 0xFD) {
                    break;
                }
                long time = in.readLong();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                Object message = decode(kind, payload);
                if (message == null) {
                    continue;
                }
                if (start < 0) {
                    start = time;
                }
                int index = (int) Math.max(0, (time - start) / FRAME_MS);
                while (frames.size() <= index) {
                    frames.add(new ArrayList<>());
                }
                frames.get(index).add(message);
            }
        } catch (EOFException e) {
            AppLog.warn(TAG, "log ends without summary: " + path);
        } catch (IOException | RuntimeException e) {
            AppLog.error(TAG, "read " + path, e);
        }
        return frames;
    }

    /** One record as the playback message the dispatcher saved it from; null for others. */
    private static Object decode(int kind, byte[] payload) {
        if (payload.length < 4 || payload.length > 1024) {
            return null;
        }
        ExtraData data = new ExtraData();
        data.getPayload().setPayload(payload);
        int group = payload[0] & 0xFF;
        int id = payload[1] & 0xFF;
        if (kind == AppConfig.KIND_NFZ) {
            NoFlyZonePlayback m = new NoFlyZonePlayback();
            m.readFrom(data);
            return m;
        }
        if (kind == AppConfig.KIND_LINK) {
            ModeStateMessage m = new ModeStateMessage();
            m.parse(data);
            return m;
        }
        if (kind != AppConfig.KIND_FC) {
            return null;
        }
        if (group == 0x0C) {
            switch (id) {
                case 1:
                    FlightStatePlayback fs = new FlightStatePlayback();
                    fs.readFrom(data);
                    return fs;
                case 2:
                    SignalPlayback signal = new SignalPlayback();
                    signal.readFrom(data);
                    return signal;
                case 3:
                    HomeInfoPlayback home = new HomeInfoPlayback();
                    home.readFrom(data);
                    return home;
                case 5:
                    BatteryPlayback battery = new BatteryPlayback();
                    battery.readFrom(data);
                    return battery;
                case 6:
                    SportStatePlayback sport = new SportStatePlayback();
                    sport.readFrom(data);
                    return sport;
                default:
                    return null;
            }
        }
        if (group == 0x04) {
            switch (id) {
                case 62:
                    AckAvoidingObstaclesMode avoiding = new AckAvoidingObstaclesMode();
                    avoiding.readPayload(data);
                    return avoiding;
                case 67:
                    LowPowerOptAck lowPower = new LowPowerOptAck();
                    lowPower.parse(data);
                    return lowPower;
                default:
                    return null;
            }
        }
        return null;
    }
}
