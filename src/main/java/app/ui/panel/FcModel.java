package app.ui.panel;

/**
 * The flight screen's handle handed to the flight-controller settings page. The page keeps it
 * and asks nothing of it.
 */
public interface FcModel {
}
