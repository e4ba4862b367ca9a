package ai.follow;

/**
 * Static and mutable, so every user of the class shares these two values. They start as ideal and
 * HIGHT.
 */
public class AiModeSettings {
    /**
     * The Track state.
     */
    public static TrackState trackState = TrackState.ideal;
    /**
     * The Altitude level.
     */
    public static AltitudeLevel altitudeLevel = AltitudeLevel.HIGHT;

    /**
     * The enum Ai track state.
     */
    public enum TrackState {
        /**
         * Ideal ai track state.
         */
        ideal,
        /**
         * Track status ai track state.
         */
        TRACK_STATUS
    }

    /**
     * The enum Altitude level.
     */
    public enum AltitudeLevel {
        /**
         * Hight altitude level.
         */
        HIGHT,
        /**
         * Midell altitude level.
         */
        MIDELL,
        /**
         * Ordinary altitude level.
         */
        ORDINARY
    }
}
