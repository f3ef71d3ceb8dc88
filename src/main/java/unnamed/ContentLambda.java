/*
 * Captures every argument of one AppHelpers.ResourceItemView call so that Compose can replay it.
 * invoke receives the composer as its first argument and an Integer as its second. It repeats the
 * call with the stored fields and returns Unit. The first flag word passed is
 * updateChangedFlags(1), the second is derived from the stored changed value, and defaults is
 * passed through unchanged.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {

    public final ClipItem item;

    public final ViewMode mode;

    public final boolean enabled;

    public final boolean readOnly;

    public final String label;

    public final String supportingText;

    public final Function0 onClick;

    public final Function0 trailingIcon;

    public final Function0 colors;

    public final Function0 interactionSource;

    public final Object shape;

    /**
     * Bit mask that goes through RecomposeScopeImplKt.updateChangedFlags before it reaches
     * ResourceItemView.
     */
    public final int changed;

    /**
     * Bit mask passed to ResourceItemView exactly as given.
     */
    public final int defaults;

    public ContentLambda(ClipItem item, ViewMode mode, boolean enabled, boolean readOnly, String label, String supportingText, Function0 onClick, Function0 trailingIcon, Function0 colors, Function0 interactionSource, Object shape, int i, int changed, int defaults) {
        this.item = item;
        this.mode = mode;
        this.enabled = enabled;
        this.readOnly = readOnly;
        this.label = label;
        this.supportingText = supportingText;
        this.onClick = onClick;
        this.trailingIcon = trailingIcon;
        this.colors = colors;
        this.interactionSource = interactionSource;
        this.shape = shape;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Integer) obj2).getClass();
        AppHelpers.ResourceItemView(this.item, this.mode, this.enabled, this.readOnly, this.label, this.supportingText, this.onClick, this.trailingIcon, this.colors, this.interactionSource, this.shape, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(1), RecomposeScopeImplKt.updateChangedFlags(this.changed), this.defaults);
        return Unit.INSTANCE;
    }
}
