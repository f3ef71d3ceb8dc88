package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Captures the ResourceItemView arguments so the call can be replayed with whatever composer is
 * passed to invoke.
 */
public final class ContentLambda implements Function2 {

    public final ClipItem pager;

    public final ViewMode state;

    public final boolean enabled;

    public final boolean readOnly;

    public final String label;

    public final String supportingText;

    public final Function0 leadingIcon;

    public final Function0 trailingIcon;

    public final Function0 colors;

    public final Function0 interactionSource;

    public final Object shape;

    public final int minLines;

    public final int maxLines;

    public ContentLambda(ClipItem avatarModifier, ViewMode state, boolean enabled, boolean readOnly, String str, String str2, Function0 producer, Function0 producer2, Function0 producer3, Function0 producer4, Object options, int i, int i2, int i3) {
        this.pager = avatarModifier;
        this.state = state;
        this.enabled = enabled;
        this.readOnly = readOnly;
        this.label = str;
        this.supportingText = str2;
        this.leadingIcon = producer;
        this.trailingIcon = producer2;
        this.colors = producer3;
        this.interactionSource = producer4;
        this.shape = options;
        this.minLines = i2;
        this.maxLines = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Integer) obj2).getClass();
        // The composer arrives as obj. Flags come from fixed inputs, not from obj2.
        AppHelpers.ResourceItemView(this.pager, this.state, this.enabled, this.readOnly, this.label, this.supportingText, this.leadingIcon, this.trailingIcon, this.colors, this.interactionSource, this.shape, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(1), RecomposeScopeImplKt.updateChangedFlags(this.minLines), this.maxLines);
        return Unit.INSTANCE;
    }
}
