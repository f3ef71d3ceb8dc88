/*
 * A read-only property whose getter object is built lazily on first use, then shared by
 * `getDelegate`, `getGetter`, `get` and `invoke`.
 */
package unnamed;

public class LazyDelegatedProperty extends PropertyImplBase implements ReadableProperty {
    public final Lazy delegate;

    @Override
    public final PropertyGetter getDelegate() {
        return (PropertyGetterImpl) delegate.getValue();
    }

    public LazyDelegatedProperty(DeclarationContainer toDelegate, String name, Object owner, PropertyDescriptor line) {
        super(toDelegate, name, owner, line);
        // PUBLICATION mode lets racing threads each run the initializer, but all of them see the
        // single value that wins.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.PUBLICATION;
        delegate = LazyUtils.lazy(mode, new PropertyInitializer(this, 0));
        LazyUtils.lazy(mode, new PropertyInitializer(this, 1));
    }

    @Override
    public final AccessorImpl getGetter() {
        return (PropertyGetterImpl) delegate.getValue();
    }

    @Override
    public final Object get(Object receiver) {
        // Every read goes through the lazily built getter, so the first `get` pays the cost of
        // building it.
        return ((PropertyGetterImpl) this.delegate.getValue()).call(receiver);
    }

    @Override
    public final Object invoke(Object receiver) {
        return this.get(receiver);
    }

}
