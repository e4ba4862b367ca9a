/*
 * Talks to the playback record service over HTTP. One call lists flight records for a time window
 * asynchronously, and the other uploads a log file and blocks until the answer arrives. Both start
 * from BaseManager's getRequestParams and build their URL on HostConstants' playback base.
 */
package app.control2;

import app.core.AppConfig;
import app.http.RequestFactory;
import app.http.RequestParams;
import com.briritor.host.HostConstants;
import com.briritor.network.BaseManager;
import firmware.callback.TransferState;
import network.http.HttpClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

public class FlightRecordManager extends BaseManager {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * manager.
     */
    private static volatile FlightRecordManager instance;

    public static FlightRecordManager getInstance() {
        if (instance == null) {
            synchronized (FlightRecordManager.class) {
                if (instance == null) {
                    instance = new FlightRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取飞行记录
     */
    public void fetchFlightRecords(String orderStartTime, String orderEndTime, TransferState callback) {
        RequestParams params = getRequestParams();
        params.put("start", "0");
        // Asks for the first page, starting at 0, with a page size of 10000, so that one request
        // returns the window's records.
        params.put("pageSize", "10000");
        params.put("startTime", orderStartTime);
        params.put("endTime", orderEndTime);
        params.put("deviceType", String.valueOf(AppConfig.gridSpanCount));
        // Returns at once, and the outcome arrives later through the TransferState callback.
        HttpClient.enqueueRaw(
                RequestFactory.buildGet(HostConstants.SAVE_FDS_URL_2_FIMI_URL_PLAYBACK + "record/fetchFlyRecordByPage", params), callback);
    }

    /**
     * 上传飞行记录: the log file is the body, its folder and flight time name the record. Returns
     * the answer's text, whose data is the record with the file's URL.
     */
    public String uploadFlightRecord(File file, String folder, String flyTime) throws IOException {
        RequestParams params = getRequestParams();
        params.put("fileName", file.getName());
        params.put("folder", folder);
        params.put("flyTime", flyTime);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        // buildGet puts the params on the request, and newBuilder().post(body) turns it into a
        // POST with the file as its body. execute() blocks, so this must not run on Android's main
        // thread.
        try (Response response = HttpClient.getClient().newCall(RequestFactory.buildGet(HostConstants.SAVE_FDS_URL_2_FIMI_URL_PLAYBACK
                + "record/uploadFlyRecord", params).newBuilder().post(body).build()).execute()) {
            // OkHttp does not throw for an HTTP error status, so an error answer's text is
            // returned like a success. Try-with-resources closes the response after reading.
            return response.body().string();
        }
    }
}
