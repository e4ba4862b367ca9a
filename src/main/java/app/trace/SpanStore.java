/*
 * Keeps span names registered for tracing. The in-memory version adds each name to a set under
 * that set's lock, so duplicates collapse. SampledSpanCounts holds fixed maps of sampled-span
 * counts keyed by latency bucket and by error code.
 */
package app.trace;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import common.Preconditions2;
import stats.StatsSource;

public abstract class SpanStore {

    /**
     * Package-level factory; SpanStoreProvider uses it to build its single store.
     */
    static SpanStore createInMemory() {
        return new InMemorySpanStore();
    }

    // 构造
    protected SpanStore() {
    }

    @Deprecated
    public abstract void registerSpanNames(Collection<String> spanNames);

    private static final class InMemorySpanStore extends SpanStore {
        /**
         * A shared instance with both maps empty.
         */
        private static final SampledSpanCounts EMPTY_SAMPLED_COUNTS = SampledSpanCounts.create(Collections.<Object, Integer>emptyMap(), Collections.<StatsSource.ErrorCode, Integer>emptyMap());
        private final Set<String> spanNames = new HashSet<String>();

        private InMemorySpanStore() {
        }

        @Override
        public void registerSpanNames(Collection<String> spanNames) {
            Preconditions2.checkNotNull(spanNames, "spanNames");
            // The lock is needed because HashSet is not thread-safe and callers may register names
            // concurrently.
            synchronized (this.spanNames) {
                this.spanNames.addAll(spanNames);
            }
        }
    }

    // Sampled Span 统计每个 base 延时  error code  据库中已采样Span 的个数
    public abstract static class SampledSpanCounts {

        SampledSpanCounts() {
        }

        // api 统计每个基数延迟的数据跨度  bucket
        public abstract Map<Object, Integer> getLatencyCounts();

        // api 按错误代码统计数据跨度数量  error code
        public abstract Map<StatsSource.ErrorCode, Integer> getErrorCounts();

        // 创建新的 SampledSpanCounts
        public static SampledSpanCounts create(Map<Object, Integer> numbersOfLatencySampledSpans, Map<StatsSource.ErrorCode, Integer> numbersOfErrorSampledSpans) {
            // Both arguments must be non-null. Each map is copied into a new HashMap and wrapped
            // as unmodifiable, so later changes to the caller's maps do not show through.
            return new SampledSpanCountsImpl(Collections.unmodifiableMap(new HashMap(Preconditions2.checkNotNull(numbersOfLatencySampledSpans, "numbersOfLatencySampledSpans"))), Collections.unmodifiableMap(new HashMap(Preconditions2.checkNotNull(numbersOfErrorSampledSpans, "numbersOfErrorSampledSpans"))));

        }
    }

}
