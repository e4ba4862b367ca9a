/*
 * Wraps java.util.Objects in static helpers: equal treats two nulls as equal, and both check
 * methods return their argument for inline use, throwing NullPointerException on null, the second
 * with the given message.
 */
package app.util;

import java.util.Objects;

public class ObjectUtils {

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... objects) {
        return Objects.hash(objects);
    }

    public static <T> T checkNonNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    public static <T> T checkNonNullWithMessage(T obj, String msg) {
        if (obj == null) {
            throw new NullPointerException(msg);
        }
        return obj;
    }
}
