/*
 * Carries the saved state of SuspendingWorker.execute across suspension points. On resumption it
 * stores the incoming result, marks the label and calls execute again with itself.
 */
package unnamed;

public final class CoroutineResumeWrapper extends Continuation2 {
    public StateSubscriber collector;
    public SuspendAction sourceFlow;
    public SuspendingWorker firstHolder;
    public ActiveJob pendingJob;
    public Object result;
    public int label;
    public final SuspendingWorker outer;

    public CoroutineResumeWrapper(SuspendingWorker outer, SuspendContinuation continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks this call as a resumption
        this.label |= Integer.MIN_VALUE;
        // execute reads the saved fields and the marked label from this object. The caller is
        // always told the coroutine is suspended.
        SuspendingWorker.execute(this.outer, null, this);
        return SuspendState.COROUTINE_SUSPENDED;
    }
}
