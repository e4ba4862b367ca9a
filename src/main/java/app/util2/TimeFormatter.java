package app.util2;

import java.util.Locale;

/**
 * Time texts of the flight logs and their playback: a duration with units ("1h 2min 3s") for
 * totals, and a clock ("02:03", "1:02:03") for a flight's time and the playback position.
 */
public class TimeFormatter {
    private static final TimeFormatter INSTANCE = new TimeFormatter();

    public static TimeFormatter getInstance() {
        return INSTANCE;
    }

    /** Seconds as a duration with units, e.g. 3723 gives "1h 2min 3s", 45 gives "45 s". */
    public String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%dh %dmin %ds", h, m, s);
        }
        if (m > 0) {
            return String.format(Locale.US, "%dmin %ds", m, s);
        }
        return s + " s";
    }

    /** withUnits: as formatDuration(int); otherwise the clock text of formatTime. */
    public String formatDuration(int seconds, boolean withUnits) {
        return withUnits ? formatDuration(seconds) : formatTime(seconds, false);
    }

    /**
     * Seconds as a clock, minutes and seconds two digits, hours only when there are some
     * (3723 gives "1:02:03"); withHours shows the hours always ("0:00:45").
     */
    public String formatTime(int seconds, boolean withHours) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0 || withHours) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
