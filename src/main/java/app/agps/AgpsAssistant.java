/*
 * Fetches assistance data for a position and uploads it in fixed-size chunks. start() asks
 * ControlSender for a report. If that succeeds, fetchPosition runs on a one-thread executor: it
 * waits for a last known location, formats the request, downloads bytes through AgpsSocketClient,
 * then uploads them. The worker thread writes the shared fields request, data, dataLength and
 * chunkCount, and later callbacks read them. The header with length and chunk count must succeed
 * before any chunk is sent.
 */
package app.agps;

import android.util.Log;

import com.briritor.kernel.store.shared.SPStoreManager;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ack.AckFC0x82;
import app.callback.CmdResult;
import app.callback.ResultCallback;
import app.control2.ControlSender;
import app.core.AppConfig;
import app.vellatro.LocationMapHelper;
import galbevan.MapLocationManager;

/**
 * agps 助手
 */
public class AgpsAssistant {

  private final String requestTemplate = "cmd=aid;user=agps.user@mail.example;pwd=YOUR_PASSWORD;lat=%.2f;lon=%.2f;pacc=1000;";//请求的数据模板
  /**
   * Every chunk buffer has this size, including the last one, which is padded with zero bytes.
   */
  private final int chunkSize = 128;//一次上传大小
  /**
   * One thread and a SynchronousQueue that holds nothing, so with DiscardPolicy a task submitted
   * while another runs is silently dropped.
   */
  private ExecutorService executor = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
  /**
   * Only stop() clears this flag. After one start(), later calls return at once until stop().
   * Clearing it also ends the location polling loop early.
   */
  private boolean running = false;
  private String request;//最终请求的数据
  private byte[] data;//从服务器获取的数据
  /**
   * Set by uploadHeader and read by uploadChunks, which runs only after the header callback
   * succeeds.
   */
  private int dataLength;
  private int chunkCount;

  public void start() {
    if (running)
      return;
    // Set before the asynchronous report request, so a second start() while waiting for the reply
    // is ignored.
    running = true;
    //请求上报
    ControlSender.getInstance().requestReport(new ResultCallback() {
      @Override
      public void onResult(CmdResult cmdResult, Object o) {
        if (cmdResult.success) {
          // The position fetch and upload happen only when the report request succeeds.
          fetchPosition();
        }
        Log.d("ublox", "请求上报=》" + cmdResult.success);
      }
    });
  }

  public void stop() {
    running = false;
  }

  /**
   * 获取当前经纬度
   */
  private void fetchPosition() {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        double lat = 0;
        double lon = 0;
        //请求前检查经纬度是否已经有了
        int tryCount = 10;//尝试次数
        boolean hasGpsInfo = false;
        // Post-decrement allows at most 10 checks, each failed one followed by a 3 s sleep, so
        // about 30 s in total unless stop() clears running first.
        while (running && !hasGpsInfo && tryCount-- > 0) {
          // The preference defaults to true, so the AMap location is used unless false is stored
          // and factory mode is off.
          if (SPStoreManager.getInstance().getBoolean("fimi.gaode.map", true) ||
            AppConfig.isFactoryMode()) {
            com.amap.api.maps.model.LatLng lastPosition = MapLocationManager.currentLocation;
            if (lastPosition != null) {
              lat = lastPosition.latitude;
              lon = lastPosition.longitude;
              hasGpsInfo = true;
              break;
            }
          } else {
            LatLng lastPosition = LocationMapHelper.lastPosition;
            if (lastPosition != null) {
              lat = lastPosition.latitude;
              lon = lastPosition.longitude;
              hasGpsInfo = true;
              break;
            }
          }
          // An interrupted sleep is only logged, and the loop goes on to its next check.
          try {
            Thread.sleep(3_000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        // Locale.ENGLISH keeps a dot as the decimal mark, and %.2f rounds, for example 22.5437 to
        // 22.54. The request is built even when no position was found, leaving 0.00 for both
        // values.
        request = String.format(Locale.ENGLISH, requestTemplate, lat, lon);
        Log.d("ublox", "hasGpsInfo=" + hasGpsInfo);
        // Without a position, no server request or upload is made.
        if (hasGpsInfo) {
          boolean isOk = requestFromServer();
          if (isOk) {//请求数据没有问题了，再上传
            uploadHeader();         //先把上传到数据头部分数据
          }
        }
      }
    });

  }

  /**
   * 请求数据
   */
  private boolean requestFromServer() {
    // A new client is made for each download, and a failed connect returns false with no retry.
    AgpsSocketClient client = new AgpsSocketClient();
    boolean isConnected = client.connect();
    if (!isConnected) {
      return false;
    }
    //连接成功后开始请求数据，要重试
    int tryCount = 0;
    int maxCount = 3;
    boolean isOk = false;

    // Status 1 stores the bytes and stops. Status 0, a read timeout, retries on the same socket up
    // to 3 times. Status -1 means the connection was closed and stops at once.
    while (tryCount < maxCount) {
      AgpsSocketClient.Response2 response2 = client.request(request);
      Log.d("ublox", "sendMsg");
      //接收数据
      if (response2.status == 1) {
        data = response2.data;
        isOk = true;
        break;
      } else if (response2.status == 0) {//超时
        tryCount++;
      } else if (response2.status == -1) {//发生关闭，不再管重试等
        break;
      }
    }
    Log.d("ublox", "tryCount=" + tryCount + " isOk=" + isOk);
    // data is only overwritten on success, so it may still hold bytes from an earlier run.
    if (data != null)
      Log.d("ublox", "receive from ublox size =>" + data.length);
    return isOk;
  }

  /**
   * 上传单个数据包
   */
  private void uploadChunks() {
    // Chunks are sent back to back with index i as the sequence number, without waiting for each
    // ack. Example: 300 bytes gives 3 chunks; chunks 0 and 1 copy 128 bytes each, and the last
    // copies 300 - 256 = 44 bytes followed by 84 zero bytes.
    for (int i = 0; i < chunkCount; i++) {
      byte[] dst = new byte[chunkSize];
      if (i == chunkCount - 1) {
        //最后一包特殊处理
        System.arraycopy(data, i * chunkSize, dst, 0, dataLength - i * chunkSize);
      } else {
        System.arraycopy(data, i * chunkSize, dst, 0, chunkSize);
      }
      ControlSender.getInstance().sendBytes(i, dst, new ResultCallback() {
        @Override
        public void onResult(CmdResult cmdResult, Object o) {
          if (cmdResult.success) {
            // The cast expects the ack object for a successful send to be an AckFC0x82.
            Log.d("ublox", "上传数据序列号=" + ((AckFC0x82) o).getSequenceNumber());
          }
        }
      });
    }
  }

  /**
   * 上传数据头
   */
  private void uploadHeader() {
    if (data == null)
      return;
    dataLength = data.length;
    // Rounds up so a partial tail gets its own chunk: 300/128 = 2.34 gives 3, while exactly 256
    // gives 2. Empty data gives 0 chunks.
    chunkCount = (int) Math.ceil(dataLength / (double) chunkSize);
    // The total length and chunk count go first, and chunks are sent only from the success
    // callback.
    ControlSender.getInstance().setFlagStatus(data.length, chunkCount, new ResultCallback() {
      @Override
      public void onResult(CmdResult cmdResult, Object o) {
        Log.d("ublox", "上传数据包大小信息=>" + cmdResult.success);
        if (cmdResult.success) {
          uploadChunks();
        }
      }
    });
  }
}
