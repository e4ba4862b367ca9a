/*
 * Formats durations as zero-padded clock strings. formatSeconds splits a second count into minutes
 * and seconds, and formatHms assembles a time from separate hour, minute and second parts.
 */
package app.image;

public class TimeFormatter {
    public static String formatSeconds(int seconds) {
        if (seconds == 0)
            return "00:00";

        if (seconds < 60)
            return seconds >= 10 ? "00:" + seconds : "00:0" + seconds;

        if (seconds >= 60) {
            // Minutes are padded to two digits only below 10 and never roll into hours: 125 gives
            // 02:05, 3725 gives 62:05.
            int minute = seconds / 60;
            int second = seconds % 60;

            if (minute >= 10) {
                return second >= 10 ? minute + ":" + second : minute + ":0" + second;
            } else {
                return second >= 10 ? "0" + minute + ":" + second : "0" + minute + ":0" + second;
            }
        }

        return "00:00";
    }


    public static String formatHms(int hour, int minute, int second) {
        // Hours appear only when positive and are not padded: (1, 5, 7) gives 1:05:07, while (0,
        // 0, 42) gives 00:42.
        if (hour > 0) {
            if (minute > 0) {
                if (minute < 10)
                    return second >= 10 ? hour + ":0" + minute + ":" + second : hour + ":0" + minute + ":0" + second;
                else
                    return second >= 10 ? hour + ":" + minute + ":" + second : hour + ":" + minute + ":0" + second;
            } else {
                return second >= 10 ? (hour + ":00:" + second) : hour + ":00:0" + second;
            }
        } else {
            if (minute > 0) {
                if (minute < 10)
                    return second >= 10 ? "0" + minute + ":" + second : "0" + minute + ":0" + second;
                else
                    return second >= 10 ? minute + ":" + second : minute + ":0" + second;
            } else {
                return second >= 10 ? ("00:" + second) : "00:0" + second;
            }
        }
    }

}
