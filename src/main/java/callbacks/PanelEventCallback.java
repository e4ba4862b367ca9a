package callbacks;

/**
 * Events of a flight-screen bar, handed to its owner. The X8D flight screen hands the mode bar an
 * instance that handles none of them.
 */
public interface PanelEventCallback {
}
