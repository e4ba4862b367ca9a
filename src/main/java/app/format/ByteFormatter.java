/*
 * Writes ints and doubles as little-endian bytes, lowest byte first, and prints byte arrays as
 * space-separated uppercase hex; the format overloads delegate to toHexString and toHex.
 */
package app.format;

/**
 * Little-endian encoders for command bodies and hex text for logs.
 */
public class ByteFormatter {

    public static byte[] intToBytes(int v) {
        // Example: 0x12345678 becomes 78 56 34 12.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    public static byte[] doubleToBytes(double v) {
        long bits = Double.doubleToLongBits(v);
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Uses the IEEE-754 bits, lowest byte first: 1.0 (0x3FF0000000000000) gives 00 00 00
            // 00 00 00 F0 3F.
            b[i] = (byte) (bits >> (8 * i));
        }
        return b;
    }

    /** Zeroes the array. */
    public static void clear(byte[] b) {
        if (b != null) {
            java.util.Arrays.fill(b, (byte) 0);
        }
    }

    public static String toHex(byte[] b, int len) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // A len larger than the array stops at its end, and a len of zero or less gives "". The
        // mask prints byte -1 as FF rather than a sign-extended value.
        for (int i = 0; i < Math.min(len, b.length); i++) {
            sb.append(String.format("%02X ", b[i] & 0xFF));
        }
        // Trim drops the trailing space, so {0x01, 0xAB} gives "01 AB".
        return sb.toString().trim();
    }

    public static String toHexString(byte[] b) {
        return b == null ? "" : toHex(b, b.length);
    }

    public static String format(byte[] b) {
        return toHexString(b);
    }

    public static String format(byte[] b, int len) {
        return toHex(b, len);
    }
}
