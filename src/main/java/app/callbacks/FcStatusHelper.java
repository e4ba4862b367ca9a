package app.callbacks;

/**
 * Handle the flight screen hands the settings pages (through the flight-controller page); it
 * declares no calls.
 */
public interface FcStatusHelper {
}
