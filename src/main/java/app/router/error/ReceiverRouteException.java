package app.router.error;

/**
 * Thrown when no receiver is bound to the route.
 */
public class ReceiverRouteException extends RuntimeException {

    public ReceiverRouteException(String route) {
        super("no receiver bound to " + route);
    }
}
