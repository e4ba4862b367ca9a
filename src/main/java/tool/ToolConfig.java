package tool;

/**
 * Factory tool mode: off in the app. When on, a version reply from the flight controller also
 * stands for a relay heartbeat.
 */
public class ToolConfig {
    public static boolean enabled = false;
}
