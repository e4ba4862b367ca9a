/*
 * Adapts a WebView provider factory boundary object to the ProviderFactory interface. The feature
 * list passes through unchanged. Each other getter takes the object the boundary returns and
 * passes it to InterfaceProxies.castTo with the interface class the caller expects.
 */
package app.webview.compat;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import app.boundary.InterfaceProxies;

public class ProviderFactoryAdapter implements ProviderFactory {

    /**
     * Set once by the constructor and used by every method; it is package-visible.
     */
    final WebViewProviderFactoryBoundaryInterface boundary;

    public ProviderFactoryAdapter(WebViewProviderFactoryBoundaryInterface boundary) {
        this.boundary = boundary;
    }

    @Override
    public String[] getSupportedFeatures() {
        return boundary.getSupportedFeatures();
    }

    @Override
    public DropDataContentProviderBoundaryInterface getDropDataProvider() {
        return InterfaceProxies.castTo(DropDataContentProviderBoundaryInterface.class,boundary.getDropDataProvider());
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
       return  InterfaceProxies.castTo(StaticsBoundaryInterface.class,boundary.getStatics());
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return InterfaceProxies.castTo(WebkitToCompatConverterBoundaryInterface.class,
                boundary.getWebkitToCompatConverter());
    }
}
