package app.youtube;

import com.google.api.client.util.DateTime;

/**
 * Times for the YouTube Data API.
 */
public class TimeUtil {

    /**
     * The moment the given number of milliseconds from now.
     */
    public static DateTime fromNow(long millis) {
        return new DateTime(System.currentTimeMillis() + millis);
    }
}
