/*
 * A lazily created singleton that maps scheme prefixes to Router handlers and starts with the
 * activity, service and receiver schemes. navigate and bind look up the handler whose scheme the
 * route starts with. navigate asks that handler for an intent, and bind registers a target class
 * with it. A route that matches no scheme throws UnknownRouteException.
 */
package router;

import android.content.Context;

import exceptions.UnknownRouteException;

import app.router.ActivityRouter;
import app.router.ReceiverRouter;
import app.router.Router;
import app.router.ServiceRouter;

import java.util.HashMap;

public class RouteRegistry {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built registry to other
     * threads.
     */
    private static volatile RouteRegistry instance;
    private HashMap<String, Router> routes;

    private RouteRegistry() {
        this.routes = new HashMap<>();
        registerDefaults();
    }

    static RouteRegistry getInstance() {
        if (instance == null) {
            synchronized (RouteRegistry.class) {
                if (instance == null) {
                    instance = new RouteRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Registering the same scheme again replaces the earlier handler; returning this allows
     * chaining.
     */
    public final RouteRegistry register(String scheme, Router router) {
        this.routes.put(scheme, router);
        return this;
    }

    // Returns the handler of the first registered scheme the route starts with.
    private <T, V> Router<T, V> findRoute(String route) {
        // The keys come from a HashMap, so if several schemes prefix the route, the winner follows
        // the map's iteration order.
        return this.routes.keySet().stream()
                .filter(route::startsWith)
                .findFirst()
                .map(this.routes::get)
                .orElse(null);
    }

    final <V> V navigate(Context context, String route) {
        final Router router = findRoute(route);
        if (router == null) {
            throw new UnknownRouteException("unknown", route);
        }

        // The cast is unchecked: the caller's expected type must match what createIntent returns,
        // or a ClassCastException appears at the call site.
        return (V) router.createIntent(context, route);
    }

    public final <T> RouteRegistry bind(String router, Class<T> target) {
        final Router routes = findRoute(router);
        if (routes == null) {
            throw new UnknownRouteException("unknown", router);
        }
        routes.register(router, target);
        return this;
    }

    private void registerDefaults() {
        this.register("activity://", new ActivityRouter());
        this.register("service://", new ServiceRouter());
        this.register("receiver://", new ReceiverRouter());
    }
}
