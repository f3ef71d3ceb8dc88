package unnamed;

/**
 * Captures the ResourceItemView arguments so the call can be replayed with whatever composer is
 * passed to invoke.
 */
public final class ContentLambda implements Operation {

    public final ClipItem pager;

    public final ViewMode state;

    public final boolean enabled;

    public final boolean readOnly;

    public final String label;

    public final String supportingText;

    public final Producer leadingIcon;

    public final Producer trailingIcon;

    public final Producer colors;

    public final Producer interactionSource;

    public final FieldOptions shape;

    public final int minLines;

    public final int maxLines;

    public ContentLambda(ClipItem avatarModifier, ViewMode state, boolean enabled, boolean readOnly, String str, String str2, Producer producer, Producer producer2, Producer producer3, Producer producer4, FieldOptions options, int i, int i2, int i3) {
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
        AppHelpers.ResourceItemView(this.pager, this.state, this.enabled, this.readOnly, this.label, this.supportingText, this.leadingIcon, this.trailingIcon, this.colors, this.interactionSource, this.shape, (ComposerHandle) obj, ChangedFlags.updateFlags(1), ChangedFlags.updateFlags(this.minLines), this.maxLines);
        return UnitValue.INSTANCE;
    }
}
