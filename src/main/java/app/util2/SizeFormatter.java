package app.util2;

/**
 * Numbers as text with a fixed count of decimals (rounded half-up), e.g. SD-card sizes in GB or a
 * zoom factor.
 */
public class SizeFormatter {

    /** value / divisor with the given decimals: format(3670016, 1024 * 1024.0, 1) is "3.5". */
    public static String format(double value, double divisor, int decimals) {
        return NumberParser.formatDecimal(value / divisor, decimals);
    }

    public static String format(double value, int decimals) {
        return NumberParser.formatDecimal(value, decimals);
    }
}
