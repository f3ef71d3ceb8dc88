/*
 * Wraps a Context2 delegate as a single coroutine context element. Lookups, removal and combining
 * go through ActiveCheck helpers, which receive this element. fold applies the operation once, to
 * this element alone. Every instance reports the same shared Key.
 */
package unnamed;

public final class ContextElement implements CoroutineContext {
    public static final KeyType Key = new KeyType(6);

    public final Context2 delegate;

    public ContextElement(Context2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Context2 plus(Context2 context2) {
        return ActiveCheck.plusElement(this, context2);
    }

    @Override
    public final CoroutineContext get(ContextKey key) {
        return ActiveCheck.getElementOrNull(this, key);
    }

    @Override
    public final Object fold(Operation operation, Object obj) {
        return operation.invoke(obj, this);
    }

    @Override
    public final Context2 minusKey(ContextKey key) {
        return ActiveCheck.minusKey(this, key);
    }

    @Override
    public final ContextKey getKey() {
        return Key;
    }
}
