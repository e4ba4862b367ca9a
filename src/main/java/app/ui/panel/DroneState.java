package app.ui.panel;

/**
 * The flight screen's handle handed to the map options panel. The panel keeps it and asks nothing
 * of it.
 */
public interface DroneState {
}
