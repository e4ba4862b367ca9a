/*
 * Static helpers that forward to the framework WebView and TracingController APIs, so callers
 * reach these platform calls from one place.
 */
package app.webview.compat;

import android.os.Looper;
import android.webkit.TracingController;
import android.webkit.WebView;

import java.io.OutputStream;
import java.util.concurrent.Executor;

import app.webview.TracingCallback;

public class WebViewStatics {

    public static boolean isTracing(TracingController controller) {
        return controller.isTracing();
    }

    public static void startTracing(TracingController controller, TracingCallback tracingCallback)  {
        TracingConfigFactory.newBuilder();
        throw null;
    }

    /**
     * Returns the result of controller.stop, which writes the trace to outputstream using
     * executor.
     */
    public static boolean stopTracing(TracingController controller, OutputStream outputstream, Executor executor) {
          return   controller.stop(outputstream,executor);
    }

    public static ClassLoader getWebViewClassLoader() {
        return WebView.getWebViewClassLoader();
    }

    /**
     * The platform requires this before the first WebView is created in the process and throws if
     * it is called later.
     */
    public static void setDataDirectorySuffix(String suffix) {
        WebView.setDataDirectorySuffix(suffix);
    }

    public static Looper getWebViewLooper(WebView webView) {
       return webView.getWebViewLooper();
    }

    public static TracingController getTracingController() {
        return TracingController.getInstance();
    }
}
