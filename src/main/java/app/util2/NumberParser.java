package app.util2;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberParser {
    /** The value rounded half-up to the given number of decimals, as text. */
    public static String formatDecimal(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    public static double parseDouble(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
