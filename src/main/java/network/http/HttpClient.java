package network.http;

import java.util.concurrent.TimeUnit;

import firmware.callback.TransferState;
import net.melsatia.HttpResultCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one OkHttp client. Every call is asynchronous; the answer's body text reaches the
 * TransferState's callback on the main thread (see HttpResultCallback).
 */
public class HttpClient {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * @param deliverUrl true hands the request URL to onSuccess instead of the body text
     */
    public static void enqueue(Request request, TransferState state, boolean deliverUrl) {
        client.newCall(request).enqueue(new HttpResultCallback(state, deliverUrl));
    }

    public static void enqueueRaw(Request request, TransferState state) {
        enqueue(request, state, false);
    }

    public static void get(Request request, TransferState state) {
        enqueue(request, state, false);
    }

    public static void post(Request request, TransferState state) {
        enqueue(request, state, false);
    }
}
