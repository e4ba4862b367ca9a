package app.util2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class CalendarFields {

    /**
     * @param millis  time in milliseconds since the epoch
     * @param pattern a SimpleDateFormat pattern, e.g. "yyyy-MM-dd"
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
