package app.callbacks;

/**
 * Handle the flight screen hands its overlay panel with the control sender; it declares no calls.
 */
public interface SensorCallback {
}
