/*
 * Suspend action that writes each received value into a MutableValue and returns Unit immediately,
 * without using the continuation.
 */
package unnamed;

public final class SetValueAction implements SuspendAction {
    public final int variant;
    public final MutableValue state;

    public SetValueAction(MutableValue mutableState, int variant) {
        this.variant = variant;
        this.state = mutableState;
    }

    @Override
    public final Object apply(Object obj, Resumable continuation) {
        // All four branches do the same write, so variant never changes the effect.
        switch (this.variant) {
            case 0:
                this.state.setValue(obj);
                return UnitValue.INSTANCE;
            case 1:
                this.state.setValue(obj);
                return UnitValue.INSTANCE;
            case 2:
                this.state.setValue(obj);
                return UnitValue.INSTANCE;
            default:
                this.state.setValue(obj);
                return UnitValue.INSTANCE;
        }
    }
}
