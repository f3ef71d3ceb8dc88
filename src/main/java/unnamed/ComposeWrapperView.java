/*
 * Hosts Compose content that is kept in a mutable state. setContent stores a content operation and
 * marks that a composition is wanted. It builds the composition at once if the view is attached or
 * already has a view context. content runs inside a restart group: it either skips or invokes the
 * stored operation. It then registers a ContentRestartLambda so the group can run again.
 */
package unnamed;

import android.content.ContextWrapper;

public final class ComposeWrapperView extends ComposeHostView {
    public boolean shouldCreateComposition;
    public final MutableStateHolder contentState = StateFactory.mutableStateOf(null);

    public ComposeWrapperView(ContextWrapper wrapper) {
        super(wrapper);
    }

    public static void getShouldCreateCompositionOnAttachedToWindow$annotations() {
    }

    @Override
    public final void content(int changedFlags, ComposerHandle composer) {
        ComposerState m = (ComposerState) composer;
        m.startRestartGroup(420213850);
        // Bit 4 means this view changed since the last composition and bit 2 means it did not. The
        // caller's flags are or-ed in.
        int newFlags = (m.changed(this) ? 4 : 2) | changedFlags;
        // The second argument is false only when the low two bits equal 2. For example, with
        // changedFlags 0 an unchanged view gives 2, so the argument is false. A changed view gives
        // 4, and 4 & 3 = 0, so the argument is true.
        if (!m.shouldExecute(newFlags & 1, (newFlags & 3) != 2)) {
            m.skipToGroupEnd();
        } else {
            Operation op = (Operation) this.contentState.getValue();
            // Each branch opens a replace group with its own key, so the composer can tell the
            // empty case from the filled one. endGroup closes whichever group was opened.
            if (op == null) {
                m.startReplaceGroup(-1238823553);
            } else {
                m.startReplaceGroup(98585282);
                op.invoke(m, 0);
            }
            m.endGroup(false);
        }
        RestartScope scopeUpdate = m.endRestartGroup();
        if (scopeUpdate != null) {
            scopeUpdate.block = new ContentRestartLambda(changedFlags, 3, this);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return ComposeWrapperView.class.getName();
    }

    @Override
    public boolean getShouldCreateCompositionOnAttachedToWindow() {
        return this.shouldCreateComposition;
    }

    public final void setContent(Operation operation) {
        // Set before the attach check, so an attach that happens later also creates the
        // composition through getShouldCreateCompositionOnAttachedToWindow.
        this.shouldCreateComposition = true;
        this.contentState.setValue(operation);
        if (isAttachedToWindow() || getComposeViewContext$ui() != null) {
            createComposition();
        }
    }
}
