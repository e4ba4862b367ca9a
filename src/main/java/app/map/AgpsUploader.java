/*
 * Fetches assisted-GPS aiding data for the current map position and sends it to the aircraft in
 * fixed-size packets. start sends an AGPS request through ControlSender; on success,
 * startPositionUpload runs on a single worker thread. That thread polls for a map position,
 * formats it into the command text, and queryUblox fetches the aiding bytes through SocketClient
 * into gpsData. announceUpload then tells the aircraft the total length and packet count, and only
 * after that is acknowledged does uploadPackets send each slice by index. The running flag, set by
 * start and cleared by stop, limits only the position polling loop, not a query or upload already
 * under way.
 */
package app.map;

import android.util.Log;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ack.BaseMessage;
import app.sydaria.MapLocationController;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.ControlSender;
import app.core.AppConfig;
import app.map.overlay3.MapLocationTracker;

public class AgpsUploader {

    /**
     * Slice size for uploadPackets, from which packetCount is derived; for example, 300 bytes
     * gives ceil(300/128)=3 packets carrying 128, 128 and 44 data bytes.
     */
    private final int packetSize = 128;
    /**
     * Request text for the aiding server; latitude and longitude are filled in with two decimals
     * under the English locale, so the separator is always a dot, e.g. 22.5431 becomes 22.54.
     */
    private final String commandTemplate = "cmd=aid;user=agps.user@mail.example;pwd=YOUR_PASSWORD;lat=%.2f;lon=%.2f;pacc=1000;";

    /**
     * Both are set by announceUpload from gpsData before uploadPackets reads them.
     */
    private int packetCount;
    private int dataLength;
    private String command;

    /**
     * Reply bytes from the last successful query; a failed query leaves the previous value in
     * place.
     */
    private byte[] gpsData;

    // thread pool
    private ExecutorService executor = new ThreadPoolExecutor(
            1, 1, 1000, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.DiscardPolicy()
    );

    /*
     *   向U-blox查询GPS数据
     */
    private boolean queryUblox() {
        // A fresh connection is used for each query; if connecting fails, false is returned before
        // any request is sent.
        SocketClient socketClient = new SocketClient();
        if (!socketClient.connect()) {
            return false;
        }

        SocketClient.SocketResult result;
        boolean isOk = false;
        int tryCount = 0;
        // Up to three attempts, but only read timeouts (status 0) count toward the limit; status 1
        // stores the reply and stops, and status -1 stops without data.
        while (tryCount < 3) {
            result = socketClient.request(command);
            Log.d("ublox", "sendMsg");

            // After a timeout SocketClient leaves the socket open, so the next attempt writes the
            // command again on the same connection.
            if (result.status == 0) {  //read timeout
                tryCount++;
                continue;
            }

            if (result.status == 1) { //read success
                isOk = true;
                gpsData = result.data;
                break;
            }

            if (result.status == -1) {  //read failed
                break;
            }
        }

        Log.d("ublox", "tryCount=" + tryCount + " isOk=" + isOk);
        // This log reads gpsData, which can still hold an earlier reply when this query failed.
        if (gpsData != null) {
            Log.d("ublox", "receive from ublox size =>" + gpsData.length);
        }

        return isOk;
    }


    /*
     *  查询当前地图位置, 成功后向U-blox请求AGPS数据
     */
    private void startPositionUpload() {
        // The executor has one thread, a SynchronousQueue and DiscardPolicy, so if an earlier
        // position/query task is still running, this task is dropped without notice.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Ten polls three seconds apart give up after about 30 seconds without a position;
                // stop() ends polling earlier through running.
                int tryCount = 10;
                double longitude = 0, latitude = 0;
                boolean hasGpsInfo = false;

                while (running && tryCount > 0) {
                    // The stored map preference (default true) or factory mode selects
                    // MapLocationController's current location; otherwise MapLocationTracker's
                    // last position is used.
                    if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true) || AppConfig.isFactoryMode()) {
                        com.amap.api.maps.model.LatLng currentLocation = MapLocationController.currentLocation;
                        if (currentLocation != null) {
                            latitude = currentLocation.latitude;
                            longitude = currentLocation.longitude;
                            hasGpsInfo = true;
                            break;
                        }
                    } else {
                        LatLng lastPosition = MapLocationTracker.lastPosition;
                        if (lastPosition != null) {
                            latitude = lastPosition.latitude;
                            longitude = lastPosition.longitude;
                            hasGpsInfo = true;
                            break;
                        }
                    }

                    // An interrupt only cuts the current sleep short, and the loop continues.
                    tryCount -= 1;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The command is built even without a position, with 0,0, but it is used only when
                // hasGpsInfo is true.
                command = String.format(Locale.ENGLISH,
                        commandTemplate,
                        latitude, longitude
                );

                Log.d("ublox", "hasGpsInfo=" + hasGpsInfo);
                // Short-circuit evaluation means the server is never queried without a position.
                if (hasGpsInfo && queryUblox()) {
                    announceUpload();
                }
            }
        });
    }

    /*
     *  发送数据到飞机
     */
    private void uploadPackets() {
        // Replies are not awaited, so all packets go out back to back, and each carries its index
        // for placement on the receiving side.
        for (int i = 0; i < packetCount; i++) {
            // Every packet is a full 128-byte array; the last one holds only the remainder and
            // stays zero-padded, e.g. for 300 bytes, i=2 copies 300-256=44 bytes.
            byte[] packet = new byte[packetSize];

            if (i == packetCount - 1) {
                System.arraycopy(gpsData, i * packetSize, packet, 0, dataLength - i * packetSize);
            } else {
                System.arraycopy(gpsData, i * packetSize, packet, 0, packetSize);
            }

            ControlSender.getInstance().sendAgpsData(i, packet, new ResultCallback() {
                @Override
                public void onResult(CmdResult cmdResult, Object o) {
                    // A failed packet send is only ignored, with no retry.
                    if (!cmdResult.success) {
                        return;
                    }

                    BaseMessage responseMessage = (BaseMessage) o;
                    Log.d("ublox", "上传数据序列号=" + responseMessage.getSeq());
                }
            });
        }
    }

    /*
     *  通知飞机, 负载包的大小信息
     */
    private void announceUpload() {
        // No upload happens without data from a successful query.
        if (gpsData == null) {
            return;
        }

        dataLength = gpsData.length;
        // Division in double counts the partial last slice; integer division would give 2 instead
        // of 3 for 300 bytes.
        packetCount = (int) Math.ceil(dataLength / (double) packetSize);

        // The aircraft must accept this size announcement before any packet is sent.
        ControlSender.getInstance().sendAgpsInfo(gpsData.length, packetCount, new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                Log.d("ublox", "上传数据包大小信息=>" + cmdResult.success);
                if (cmdResult.success) {
                    uploadPackets();
                }
            }
        });
    }

    /**
     * Guards start against re-entry and is polled by the worker's position loop.
     */
    private boolean running = false;

    /*
     *  上传AGPS数据到飞机
     */
    public AgpsUploader() {
    }

    public void start() {
        // A second start while running is ignored, and only stop clears running, so stop must be
        // called before start can request again after a cycle.
        if (running) {
            return;
        }

        running = true;

        // 通知飞机进行AGPS定位
        ControlSender.getInstance().requestAgps(new ResultCallback() {
            @Override
            public void onResult(CmdResult cmdResult, Object o) {
                // The position lookup begins only after the aircraft accepts the AGPS request; on
                // failure, running stays true.
                if (cmdResult.success) {
                    startPositionUpload();
                }

                Log.d("ublox", "请求上报=》" + cmdResult.success);
            }
        });
    }

    /**
     * Only clears the flag, which the polling loop checks before each attempt.
     */
    public void stop() {
        running = false;
    }

}
