package listener;

/**
 * Marks a link that a handler may report errors to.
 */
public interface ErrorListener {
}
