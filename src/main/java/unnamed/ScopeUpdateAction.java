/*
 * Callback that reruns a scope update for a composer. It passes the stored state, content and
 * changed flags to one of two routines, picked by variant.
 */
package unnamed;

public final class ScopeUpdateAction implements Operation {
    // Selects which update routine invoke() runs
    public final int variant;
    public final ScopeState state;
    public final ScopeContent content;
    public final int changed;

    public ScopeUpdateAction(ScopeState scopeState, ScopeContent scopeContent, int i, int variant) {
        this.variant = variant;
        this.state = scopeState;
        this.content = scopeContent;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument is unused. The first must be a UiComposer or the cast throws.
        UiComposer composer = (UiComposer) obj;
        switch (this.variant) {
            case 0:
                // changed | 1 sets the lowest bit before normalising. For example, changed 6
                // passes 7.
                ScopeUpdates.updateScope(this.state, this.content, composer, ChangedFlags.updateChangedFlags(this.changed | 1));
                return UnitValue.INSTANCE;
            default:
                ScopeHelpers.updateScopeChanged(this.state, this.content, composer, ChangedFlags.updateChangedFlags(this.changed | 1));
                return UnitValue.INSTANCE;
        }
    }
}
