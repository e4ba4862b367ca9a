/*
 * Converts framework webkit objects to and from the InvocationHandler form used across the support
 * library boundary. Each method hands its argument to the wrapped converter, then casts or wraps
 * the result; a result of another type makes the cast throw ClassCastException.
 */
package app.webview.compat;

import android.webkit.SafeBrowsingResponse;
import android.webkit.WebMessagePort;
import android.webkit.WebResourceError;
import android.webkit.WebSettings;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import app.boundary.InterfaceProxies;

public class WebkitConverter {

    private final WebkitToCompatConverterBoundaryInterface boundary;

    public WebkitConverter(WebkitToCompatConverterBoundaryInterface boundary) {
        this.boundary = boundary;
    }

    public SafeBrowsingResponse toSafeBrowsingResponse(InvocationHandler ihandler) {
        return (SafeBrowsingResponse) boundary.convertSafeBrowsingResponse(ihandler);
    }

    /**
     * Uses the boundary overload that takes the framework object, the reverse of
     * toSafeBrowsingResponse.
     */
    public InvocationHandler toInvocationHandler(SafeBrowsingResponse response) {
        return boundary.convertSafeBrowsingResponse(response);
    }

    /**
     * The settings are converted and cast to the boundary settings interface, then wrapped in a
     * new WebSettingsAdapter on each call.
     */
    public WebSettingsAdapter toWebSettingsAdapter(WebSettings webSettings) {
        WebSettingsBoundaryInterface compatWebSettings =
                InterfaceProxies.castTo(WebSettingsBoundaryInterface.class, boundary.convertSettings(webSettings));
        return new WebSettingsAdapter(compatWebSettings);
    }

    public WebMessagePort toWebMessagePort(InvocationHandler handler) {
        return  (WebMessagePort) boundary.convertWebMessagePort(handler);
    }

    public WebResourceError toWebResourceError(InvocationHandler handler) {
        return (WebResourceError) boundary.convertWebResourceError(handler);
    }

    public InvocationHandler errorToInvocationHandler(WebResourceError error) {
        return boundary.convertWebResourceError(error);
    }

}
