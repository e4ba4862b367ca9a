/*
 * Supplies a SpanStore; the in-memory provider builds one store when it is constructed and returns
 * that same instance on every getSpanStore call.
 */
package app.trace;

public abstract class SpanStoreProvider {

    public abstract SpanStore getSpanStore();

    // 内部类
    private static final class InMemoryProvider extends SpanStoreProvider {
        // 实例化 InMemorySpanStore()
        private final SpanStore spanStore = SpanStore.createInMemory();

        private InMemoryProvider() {
        }

        @Override
        public SpanStore getSpanStore() {
            return spanStore;
        }
    }

    public static SpanStoreProvider createInMemory() {
        return new InMemoryProvider();
    }
}
