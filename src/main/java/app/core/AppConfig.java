package app.core;

import com.briritor.host.common.ProductEnum;

import java.util.concurrent.atomic.AtomicInteger;

public class AppConfig {
    public enum ServerEnvironment {
        Online,
        Factory
    }

    /**
     * volatile so that changes made on one thread are seen by others. resetState clears it
     * together with requestCounter.
     */
    public volatile static boolean dirty;
    public static boolean debugMode;
    /**
     * A final constant set to Online, so isFactoryMode always returns false.
     */
    private static final ServerEnvironment environment = ServerEnvironment.Online;
    public static boolean autoUpdate = true;
    public static boolean checkUpdate = true;
    public static boolean simulateMode = false;
    /**
     * The model number that type-12 firmware must carry to be offered for the current aircraft.
     */
    public static int type12Model;
    public static final ProductEnum product =  ProductEnum.X8P;
    public static boolean showGuide = true;
    public static boolean testMode = false;
    public static boolean firstRun = false;
    public static boolean offlineMode = false;

    public enum AircraftModel {
        X8P,
        X8D,
        X8V
    }

    public enum LoginState {
        Ideal,
        Guest,
        Register,
    }

    public static volatile AircraftModel currentModel = AircraftModel.X8P;

    public static String serialNumber = "";

    public static String userName = "";

    public static int pageSize = 14;

    /**新手引导Key*/
    public static String beginnerGuideKey = "x9_begnner_guide";
    public static String beginnerGuideSettingKey = "x9_begnner_guide_setting";

    public static int errorCount = 0;
    public static int sendCount = 0;

    public static AtomicInteger requestCounter = new AtomicInteger();

    /**
     * Only dirty and requestCounter are reset. Every other static keeps its value.
     */
    public static void resetState(){
        dirty = false;
        requestCounter.set(0);
    }


    public static int gridSpanCount = 6;

    public static boolean isFactoryMode() {
        return environment.equals(ServerEnvironment.Factory);
    }

    public static int retryCount;

    /**
     * The drone firmware version the flight screen last saw; the x8p screen hands over to the
     * other model when it names that model's firmware. Cleared when the screen closes.
     */
    public static String deviceVersion = "";
    /** Set by a flight screen that finishes to hand over to the other model's screen. */
    public static boolean isSwitchingProduct;
    /** The relay reports the video (FPV) link running over 4G. */
    public static boolean isFpvLink4g;
    /** The relay reports the data link running over 4G. */
    public static boolean isDataLink4g;
    /** Height in pixels of the video the aircraft sends. */
    public static volatile int videoHeight;
}
