package remote;

/**
 * Whether the flight screen is in its local remote-control mode (set on entering that mode,
 * cleared when an AI flight ends on error and when the screen is destroyed).
 */
public class RemoteControlState {
    public static volatile boolean active;
}
