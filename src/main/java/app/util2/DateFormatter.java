package app.util2;

/**
 * Formats a time in milliseconds with a date pattern, in the phone's time zone.
 */
public class DateFormatter {

    public static String format(long millis, String pattern) {
        return CalendarFields.format(millis, pattern);
    }
}
