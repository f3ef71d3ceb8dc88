/*
 * Caches one value per class, produced on demand by a factory function and kept in a concurrent
 * map.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import kotlinx.serialization.KSerializer;

public final class SerializerCache implements SerializerProvider {
    public final Function1 factory;
    public final ConcurrentHashMap cache;

    public SerializerCache(int param, Function1 factory) {
        if (param != 1) {
            this.factory = factory;
            this.cache = new ConcurrentHashMap();
        } else {
            this.factory = factory;
            this.cache = new ConcurrentHashMap();
        }

    }

    /**
     * Two racing threads may both call the factory, but `putIfAbsent` stores only the first result
     * and both callers return that stored value.
     */
    public Object getOrCreate(Class klass) {
        Object cached = this.cache.get(klass);
        if (cached == null) {
            Object result = this.factory.invoke(klass);

            Object previous = this.cache.putIfAbsent(klass, result);
            return previous == null ? result : previous;
        } else {
            return cached;
        }
    }

    /**
     * Shares the map with `getOrCreate` but passes the factory a `KClass` and stores a
     * `CacheEntry`, so values stored for a class through `getOrCreate` must also be `CacheEntry`
     * objects or the cast below fails.
     */
    @Override
    public KSerializer serializerFor(KClass kClass) {
        Class klass = ObjectsKt.getJavaClass(kClass);

        Object cached = this.cache.get(klass);
        if (cached == null) {
            CacheEntry result = new CacheEntry((KSerializer) factory.invoke(kClass));

            Object previous = this.cache.putIfAbsent(klass, result);
            cached = previous == null ? result : previous;
        }

        return ((CacheEntry) cached).serializer;
    }
}
