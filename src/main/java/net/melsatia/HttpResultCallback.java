package net.melsatia;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import error.NetError;

import firmware.callback.ResultCallback;
import firmware.callback.TransferState;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * OkHttp callback that posts every outcome to the listener on the main thread, so listeners never
 * run on the OkHttp thread. An HTTP error status is a failure, like a transport failure.
 */
public class HttpResultCallback implements Callback {
    protected final int errorCode = -1;
    private ResultCallback resultListener;
    private Class<?> resultType;
    private boolean decodeOnly = false;
    private boolean deliverRaw = true;
    private Handler mainHandler;

    public HttpResultCallback(TransferState key, boolean raw) {
        this.resultListener = key.callback;
        this.resultType = key.resultType;
        this.decodeOnly = key.completed;
        this.deliverRaw = raw;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void deliverString(final String mResp) {
        if (mResp != null) {
            resultListener.onSuccess(mResp);
        } else {
            // A null body string is reported as a failure with no error object.
            resultListener.onFailure(null);
        }
    }

    private void deliverUrl(final HttpUrl mUrl) {
        if (mUrl != null) {
            resultListener.onSuccess(mUrl);
        } else {
            resultListener.onFailure(null);
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every transport failure or HTTP error is reported with code -1 and its exception.
                resultListener.onFailure(new NetError(errorCode, e));
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the OkHttp thread, before posting, because a response body can
        // be consumed only once. An IOException from reading propagates to OkHttp, and nothing is
        // delivered.
        final String resp = response.body().string();
        if (!response.isSuccessful()) {
            onFailure(call, new IOException("HTTP " + response.code() + " " + resp));
            return;
        }
        final HttpUrl url = response.request().url();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // In raw mode the request URL is delivered instead of the body text.
                if (deliverRaw) {
                    deliverUrl(url);
                } else {
                    deliverString(resp);
                }
            }
        });
    }
}
