package a0;

public final class x1_2 {

    /**
     * Forwards every argument, in the same order, to a static method on another class and returns
     * its result; composer, changed and defaults pass through untouched.
     */
    public static final <T> f2_2<T> b(be.g0_2<? extends T> source, dd.g_2 context, k_2 composer, int changed, int defaults) {
        return a2_2.c(source, context, composer, changed, defaults);
    }

    public static final <T> f2_2<T> c(ld.a_2<? extends T> calculation) {
        return y1_2.c(calculation);
    }

    /**
     * Because T extends R, the initial value and the result may use a wider type than the source's
     * elements.
     */
    public static final <T extends R, R> f2_2<R> a(be.f_2<? extends T> source, R initial, dd.g_2 context, k_2 composer, int changed, int defaults) {
        return a2_2.b(source, initial, context, composer, changed, defaults);
    }

    public static final <T> j0.s_2<T> d() {
        return c2_2.a();
    }

    public static final <K, V> j0.u_2<K, V> e() {
        return c2_2.b();
    }

    public static final <T> u0_2<T> f(T value, w1_2<T> policy) {
        return c2_2.c(value, policy);
    }

    /**
     * Unlike its neighbours, this one is raw-typed and not final. It also passes mask and marker
     * through to c2_2.d().
     */
    public static u0_2 g(Object value, w1_2 policy, int mask, Object marker) {
        return c2_2.d(value, policy, mask, marker);
    }

    public static final <T> w1_2<T> h() {
        return b2_2.a();
    }

    /**
     * n() calls b2_2.c() and k() calls b2_2.b(), so the letters do not match the targets.
     */
    public static final <T> w1_2<T> n() {
        return b2_2.c();
    }

    public static final <T> w1_2<T> k() {
        return b2_2.b();
    }

    /**
     * Returns nothing; whatever block produces is not handed back by this method.
     */
    public static final <R> void i(ld.l_2<? super f2_2<?>, ad.a0_2> start, ld.l_2<? super f2_2<?>, ad.a0_2> done, ld.a_2<? extends R> block) {
        y1_2.d(start, done, block);
    }

    public static final <T> f2_2<T> l(T value, k_2 composer, int changed) {
        return c2_2.e(value, composer, changed);
    }

    public static final <T> f2_2<T> j(T initial, Object key1, Object key2, ld.p_2<? super b1_2<T>, ? super dd.d_2<? super ad.a0_2>, ? extends Object> producer, k_2 composer, int changed) {
        return z1_2.a(initial, key1, key2, producer, composer, changed);
    }

    public static final <T> be.f_2<T> m(ld.a_2<? extends T> block) {
        return a2_2.e(block);
    }
}
