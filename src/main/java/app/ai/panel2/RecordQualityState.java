package app.ai.panel2;

/**
 * The video quality last chosen in the camera settings, kept for the whole process.
 */
public final class RecordQualityState {

    public enum Quality {
        HIGHT,
        MIDELL,
        ORDINARY
    }

    public static volatile Quality quality;

    private RecordQualityState() {
    }
}
