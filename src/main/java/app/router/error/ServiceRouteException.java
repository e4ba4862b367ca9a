package app.router.error;

/**
 * Thrown when no service is bound to the route.
 */
public class ServiceRouteException extends RuntimeException {

    public ServiceRouteException(String route) {
        super("no service bound to " + route);
    }
}
