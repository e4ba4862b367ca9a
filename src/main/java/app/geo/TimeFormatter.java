/*
 * Formats durations as zero-padded clock text, either from a total second count or from separate
 * hour, minute and second values.
 */
package app.geo;

public class TimeFormatter {
    public static String formatDuration(int second) {
        if (second == 0) {
            return "00:00";
        }
        if (second < 60) {
            if (second < 10) {
                // Negative input also lands here, so -5 yields "00:0-5".
                return "00:0" + second;
            }
            return "00:" + second;
        } else if (second >= 60) {
            // Minutes are not capped at 59: 3725 seconds gives 62 and 5, so "62:05".
            int min2 = second / 60;
            int sec2 = second % 60;
            if (min2 < 10) {
                if (sec2 < 10) {
                    return "0" + min2 + ":0" + sec2;
                }
                return "0" + min2 + ":" + sec2;
            } else if (sec2 < 10) {
                return min2 + ":0" + sec2;
            } else {
                return min2 + ":" + sec2;
            }
        } else {
            return "00:00";
        }
    }

    public static String formatHms(int hour, int min, int sec) {
        // Hours are never padded but minutes and seconds are: 1, 0, 7 gives "1:00:07".
        if (hour > 0) {
            if (min > 0) {
                if (min < 10) {
                    if (sec < 10) {
                        return hour + ":0" + min + ":0" + sec;
                    }
                    return hour + ":0" + min + ":" + sec;
                } else if (sec < 10) {
                    return hour + ":" + min + ":0" + sec;
                } else {
                    return hour + ":" + min + ":" + sec;
                }
            } else if (sec < 10) {
                return hour + ":00:0" + sec;
            } else {
                return hour + ":00:" + sec;
            }
        } else if (min > 0) {
            if (min < 10) {
                if (sec < 10) {
                    return "0" + min + ":0" + sec;
                }
                return "0" + min + ":" + sec;
            } else if (sec < 10) {
                return min + ":0" + sec;
            } else {
                return min + ":" + sec;
            }
        } else if (sec < 10) {
            return "00:0" + sec;
        } else {
            return "00:" + sec;
        }
    }
}
