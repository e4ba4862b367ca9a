/*
 * Groups static methods over g_2 values. Each one forwards its arguments unchanged to a static of
 * the same name and returns that result. b goes to k_2, c and e go to m_2, and the rest go to o_2.
 * Since j_2 extends o_2, those statics hide the inherited ones of the same signature while still
 * calling them. m declares IOException and lets it pass through to the caller.
 */
package sd;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class j_2 extends o_2 {
    public static g_2 b(ld.p_2 elements) {
        return k_2.b(elements);
    }

    public static g_2 c(Iterator iterator) {
        return m_2.c(iterator);
    }

    public static g_2 e(Object seed, ld.l_2 nextFunction) {
        return m_2.e(seed, nextFunction);
    }

    public static Iterable f(g_2 sequence) {
        return o_2.f(sequence);
    }

    public static g_2 g(g_2 sequence, int count) {
        return o_2.g(sequence, count);
    }

    public static Object j(g_2 sequence) {
        return o_2.j(sequence);
    }

    public static String m(
            g_2 sequence,
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            int limit,
            CharSequence truncated,
            ld.l_2 transform,
            int mask,
            Object defaults) throws IOException {
        return o_2.m(sequence, separator, prefix, postfix, limit, truncated, transform, mask, defaults);
    }

    public static g_2 n(g_2 sequence, ld.l_2 predicate) {
        return o_2.n(sequence, predicate);
    }

    public static g_2 o(g_2 sequence, ld.l_2 predicate) {
        return o_2.o(sequence, predicate);
    }

    public static List p(g_2 sequence) {
        return o_2.p(sequence);
    }
}
