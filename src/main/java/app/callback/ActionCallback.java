package app.callback;

/**
 * Handed along with a recognised voice command; the command's result is reported to it.
 */
public interface ActionCallback {
}
