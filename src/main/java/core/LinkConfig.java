package core;

/**
 * Relay test mode: when on, frames not addressed to the app are passed on instead of handled.
 */
public class LinkConfig {
    public static boolean testMode = false;

    /** Where the TCP link (ConnectType.Tcp) finds the aircraft side: this machine by default. */
    public static String tcpHost = "127.0.0.1";
    public static int tcpPort = 9560;
}
