/*
 * Writes a span context into a carrier as one X-Cloud-Trace-Context header through the given
 * setter. The value joins spanContext.b().c(), a slash, the bytes of spanContext.a() read as an
 * unsigned decimal long, and ;o=1 or ;o=0 taken from spanContext.c().d().
 */
package app.trace2;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedLongs;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import zb.s_2;
import zb.t_2;
import zb.x_2;
import zb.z_2;

final class CloudTracePropagator extends cc.a_2 {
    static final List<String> TRACE_HEADER_KEYS =
            Collections.singletonList("X-Cloud-Trace-Context");
    static final int FORMAT_VERSION = 3;
    static final x_2 SAMPLED_OPTIONS = x_2.a().b(true).a();
    static final x_2 NOT_SAMPLED_OPTIONS = x_2.b;

    private static final z_2 DEFAULT_SPAN_CONTEXT = z_2.b().b();

    /**
     * Reads the bytes of c() big-endian as one long; fewer than eight leave zero low-order bytes,
     * and more than eight throw BufferOverflowException.
     */
    private static long traceIdToLong(t_2 traceId) {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.put(traceId.c());
        return bb.getLong(0);
    }

    @Override
    public <C> void a(s_2 spanContext, C carrier, cc.a_2.c_2<C> setter) {

        Preconditions.checkNotNull(spanContext, "spanContext");
        Preconditions.checkNotNull(setter, "setter");
        Preconditions.checkNotNull(carrier, "carrier");
        // UnsignedLongs prints the value without a sign, so a long of -1 is written as
        // 18446744073709551615.
        setter.put(carrier, "X-Cloud-Trace-Context",
                spanContext.b().c() + '/' + UnsignedLongs.toString(traceIdToLong(spanContext.a()))
                        + ";o=" + (spanContext.c().d() ? "1" : "0"));
    }
}
