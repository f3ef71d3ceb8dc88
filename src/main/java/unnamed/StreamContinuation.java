/*
 * Suspension frame that keeps the flow, collector and result while suspended. On resume it stores
 * the result, sets the sign bit of labelBits and re-enters TimedEmitter.emit with itself.
 */
package unnamed;

public final class StreamContinuation extends Continuation2 {
    public FlowSource flow;
    public py3 collector;
    public Object value;
    public int labelBits;

     public StreamContinuation(zn0 completion) {
        super(completion);
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.labelBits |= Integer.MIN_VALUE;
        return TimedEmitter.emit(null, 0L, this);
    }
}
