/*
 * Stand-in for the support-chat SDK's entry point (an outside SDK that can't be had here). It
 * does not reach any chat service: initialize reports success for a non-empty channel key and
 * failure otherwise, through the caller's callbacks on the main thread.
 */
package hf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ih.DefaultMessagingFactory;

public final class SupportMessaging {

    public interface SuccessCallback<T> {
        void onSuccess(T value);
    }

    public interface FailureCallback<T> {
        void onFailure(T error);
    }

    private static SupportMessaging instance;

    private SupportMessaging() {
    }

    public static void initialize(Context context, String channelKey, SuccessCallback<SupportMessaging> success,
                                  FailureCallback<Throwable> failure, DefaultMessagingFactory factory) {
        Handler main = new Handler(Looper.getMainLooper());
        if (context == null || TextUtils.isEmpty(channelKey) || factory == null) {
            main.post(() -> failure.onFailure(new IllegalArgumentException("no context, channel key or factory")));
            return;
        }
        instance = new SupportMessaging();
        main.post(() -> success.onSuccess(instance));
    }

    public static SupportMessaging getInstance() {
        return instance;
    }
}
