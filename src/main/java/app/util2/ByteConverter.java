/*
 * Encoders write the least significant byte first. Readers take the bytes from off onward and need
 * enough of them, or array indexing throws. toInt, toLong, toText and readFileBytes only delegate
 * to readInt, readLong, formatCode and readFile.
 */
package app.util2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Byte conversions for the link protocol. Multi-byte values are little-endian unless a call says
 * otherwise.
 */
public class ByteConverter {

    public static byte[] shortToBytes(int v) {
        // Keeps the low 16 bits: 0x1234 gives {0x34, 0x12}.
        return new byte[]{(byte) (v & 0xFF), (byte) ((v >> 8) & 0xFF)};
    }

    public static byte[] intToBytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    public static byte[] longToBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (v >> (8 * i));
        }
        return b;
    }

    public static byte[] floatToBytes(float v) {
        // Writes the float's raw IEEE 754 bits, least significant byte first.
        return intToBytes(Float.floatToIntBits(v));
    }

    public static byte[] stringToBytes(String s) {
        // A null string gives an empty array, not an exception.
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public static short readShort(byte[] b, int off) {
        // Sign-extends: the bytes FF FF give -1, while readUnsignedShort masks the same bytes to
        // 65535.
        return (short) ((b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8));
    }

    public static int readUnsignedShort(byte[] b, int off) {
        return readShort(b, off) & 0xFFFF;
    }

    public static int readInt(byte[] b, int off) {
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
    }

    public static int toInt(byte[] b, int off) {
        return readInt(b, off);
    }

    public static float toFloat(byte[] b, int off) {
        return Float.intBitsToFloat(readInt(b, off));
    }

    /**
     * littleEndian false reads the eight bytes big-endian.
     */
    public static long readLong(byte[] b, int off, boolean littleEndian) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            // Little-endian input is scanned from off+7 down to off, so the last byte ends up most
            // significant: the bytes 01 00 00 00 00 00 00 00 give 1 little-endian and
            // 0x0100000000000000 big-endian.
            int idx = littleEndian ? off + 7 - i : off + i;
            v = (v << 8) | (b[idx] & 0xFF);
        }
        return v;
    }

    public static long toLong(byte[] b, int off, boolean littleEndian) {
        return readLong(b, off, littleEndian);
    }

    public static String bytesToHex(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Two uppercase hex digits per byte with no separator, while bytesToString separates
            // them with spaces and trims the trailing space.
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X ", x & 0xFF));
        }
        return sb.toString().trim();
    }

    /** An error code as hex text, e.g. 26 gives "0x1A". */
    public static String formatCode(int code) {
        return "0x" + Integer.toHexString(code).toUpperCase();
    }

    public static String toText(int code) {
        return formatCode(code);
    }

    /** Cuts data into parts of at most size bytes; the last part holds the rest. */
    public static Object[] splitBytes(byte[] data, int size) {
        // Rounds the division up: 10 bytes with size 4 give 3 parts of 4, 4 and 2 bytes; empty
        // data gives no parts.
        int n = (data.length + size - 1) / size;
        Object[] parts = new Object[n];
        for (int i = 0; i < n; i++) {
            int len = Math.min(size, data.length - i * size);
            byte[] p = new byte[len];
            System.arraycopy(data, i * size, p, 0, len);
            parts[i] = p;
        }
        return parts;
    }

    public static byte[] readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies until read returns -1, 8 KB at a time.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Any IOException, including a missing file, gives null, so callers must check the
            // result.
            return null;
        }
    }

    public static byte[] readFileBytes(File file) {
        return readFile(file);
    }
}
