package app.router.error;

/**
 * Thrown when no activity is bound to the route.
 */
public class ActivityRouteException extends RuntimeException {

    public ActivityRouteException(String route) {
        super("no activity bound to " + route);
    }
}
