/*
 * A static facade that forwards navigate and bind to the RouteRegistry singleton, which is created
 * on first use.
 */
package router;

import android.content.Context;

public class Router {
    public static <V> V navigate(Context context, String router) {
        return RouteRegistry.getInstance().navigate(context, router);
    }

    public static <T> RouteRegistry bind(String router, Class<T> target) {
        return RouteRegistry.getInstance().bind(router,target);
    }
}
