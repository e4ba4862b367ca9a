package exceptions;

/**
 * Thrown when no registered scheme handles the route.
 */
public class UnknownRouteException extends RuntimeException {

    public UnknownRouteException(String scheme, String route) {
        super(scheme + " route: " + route);
    }
}
