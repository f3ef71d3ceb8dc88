/*
 * Holds the resume state for a suspending call of the owning task, and re-enters the owner's `run`
 * when resumed.
 */
package unnamed;

public final class ContinuationImpl extends Continuation2 {
  public int label;
  public Object result;
  public SuspendTask source;
  public final SuspendTask owner;
  public Collector completion;
  public Object suspendResult;

  @Override
  public final Object invokeSuspend(Object result) {
    this.suspendResult = result;
    // Sets the sign bit of `label` while keeping its lower bits, then calls `run` with this object
    // so the owner can read `label` and the stored result.
    this.label |= Integer.MIN_VALUE;
    return this.owner.run((Collector)null, this);
  }

  public ContinuationImpl(SuspendTask owner, Continuation2 completion) {
    super(completion);
    this.owner = owner;
  }
}
