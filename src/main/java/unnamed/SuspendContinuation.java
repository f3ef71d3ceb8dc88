/*
 * Holds the locals of a suspended SuspendOps.runSuspended call from one resumption to the next.
 */
package unnamed;

public final class SuspendContinuation extends Continuation2 {
    public CollectorHandle collector;
    public Object first;
    public FlowSource flow;
    public Object fourth;
    public JobHandle job;
    public ScopeOwner owner;
    public Object result;
    public Object second;
    public Object third;
    public int label;

    public SuspendContinuation(Resumable continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before calling runSuspended again. This is the marker the
        // Kotlin coroutine state machine uses to tell a resumption from a first call.
        this.label |= Integer.MIN_VALUE;
        return SuspendOps.runSuspended(null, null, null, null, null, this);
    }
}
