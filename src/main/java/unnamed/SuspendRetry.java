/*
 * Suspension frame for a retry. On resume it stores the result, sets the sign bit of labelBits and
 * calls the owner's retry again with itself as continuation.
 */
package unnamed;

public final class SuspendRetry extends Continuation2 {
    public SuspendState state;
    public Object result;
    public int labelBits;
    public final RetryOwner owner;

    public SuspendRetry(RetryOwner owner, zn0 cont) {
        super(cont);
        this.owner = owner;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return owner.retry(null, this);
    }
}
