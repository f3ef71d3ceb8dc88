/*
 * Producer that wraps one stored value in a single-element list on each call.
 */
package unnamed;

public final class ConstantSupplier implements Producer {
    public final int variant;
    public final Value source;

    public ConstantSupplier(Value value, int variant) {
        this.variant = variant;
        this.source = value;
    }

    @Override
    public final Object produce() {
        // Both branches make the same call, so variant does not change the result.
        switch (this.variant) {
            case 0:
                return ListUtils.singletonList(this.source);
            default:
                return ListUtils.singletonList(this.source);
        }
    }
}
