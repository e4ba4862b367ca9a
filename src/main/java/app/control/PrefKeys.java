/*
 * Names and default values for entries kept in preference storage. DeviceState writes the gline
 * option and the two low-power flags under three of these keys.
 */
package app.control;

public class PrefKeys {
    /**
     * None of these fields is final, so any code can reassign a key at runtime. Later reads and
     * writes would then use the new name.
     */
    public static String unityOptionKey = "x8_unity_option";
    public static String mapOptionKey = "x8_map_option";
    public static String mapRectifyOptionKey = "x8_map_rectifyin_option";
    public static String showLogOptionKey = "x8_show_log_option";
    public static String mapStyleOptionKey = "x8_map_style_option";
    public static String glineOptionKey = "x8_gline_line_option";
    public static String lowPowerReturnKey = "x8_low_power_return";
    public static String lowPowerLandingKey = "x8_low_power_landing";

    /**
     * These three are shared default values, not storage keys.
     */
    public static boolean defaultFlag = false;
    public static int defaultLevel = 1;
    public static int defaultCount = 0;

    public static String fiveKeyUp = "five_key_up_key";
    public static String fiveKeyDown = "five_key_down_key";
    public static String fiveKeyLeft = "five_key_left_key";
    public static String fiveKeyRight = "five_key_right_key";
    public static String fiveKeyCentre = "five_key_centre_key";


}
