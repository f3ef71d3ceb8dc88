/*
 * Replays a composable call: it keeps the target and its five inputs, and when invoked it calls
 * compose again with these values and the saved changed flags.
 */
package unnamed;

public final class RecomposeWithArgs implements Operation {
    public final RecomposableContent target;
    public final Object value1;
    public final Boolean flag;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int changedFlags;

    public RecomposeWithArgs(RecomposableContent target, Object value1, Boolean flag, Object arg1, Object arg2, Object arg3, int changedFlags) {
        this.target = target;
        this.value1 = value1;
        this.flag = flag;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UiComposer composer = (UiComposer) obj;
        ((Integer) obj2).getClass();
        // The saved flags are run through updateChangedFlags and then get bit 0 set; for example,
        // if the update gives 6, compose receives 7.
        int flags = ChangedFlagUtils.updateChangedFlags(this.changedFlags) | 1;
        RecomposableContent content = this.target;
        Object value = this.value1;
        Boolean bool = this.flag;
        content.compose(value, bool, this.arg1, this.arg2, this.arg3, composer, flags);
        return UnitValue.INSTANCE;
    }
}
