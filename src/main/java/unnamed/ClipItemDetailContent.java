/*
 * Draws the detail panel for one clip item as a Compose content lambda. It receives the box scope,
 * the composer and the changed-flags int, and either skips or builds one column: a header row with
 * the type badge and a favorite toggle, a details line, an optional "Synced from" line, a
 * scrollable content box, a row of tag chips, a new-tag input row, and Copy/Share/Delete buttons.
 * The captured states are shared with the callbacks: allTags is only read, pasteTags goes to the
 * chip toggles, and newTagName feeds the text field and the Add action. Every layout node is
 * opened and closed in strict nesting order, and each endNode must match its start.
 */
package unnamed;

import android.content.Context;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.TextStyle;

import com.mivelor.anypaste.data.TagEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * The constructor arguments are captured once. Each call of invoke rebuilds the same tree from
 * them and from the current values of the three states.
 */
public final class ClipItemDetailContent implements Function3 {
    public final ClipItem item;
    public final long accentColor;
    public final ClipActions actions;
    public final Function0 onActionDone;
    public final MutableState allTags;
    public final MutableState pasteTags;
    public final MutableState newTagName;
    public final Context context;

    public ClipItemDetailContent(ClipItem clipItem, long accentColor, ClipActions clipActions, Function0 onActionDone, MutableState allTags, MutableState pasteTags, MutableState newTagName, Context context) {
        this.item = clipItem;
        this.accentColor = accentColor;
        this.actions = clipActions;
        this.onActionDone = onActionDone;
        this.allTags = allTags;
        this.pasteTags = pasteTags;
        this.newTagName = newTagName;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Shape rectangleShape = BackgroundModifiers.RECTANGLE_SHAPE;
        Function2 setModifier = UiNodeSetters.SET_MODIFIER;
        Function2 setKeyHash = UiNodeSetters.SET_KEY_HASH;
        Function2 setLocals = UiNodeSetters.SET_LOCALS;
        Function2 setMeasurePolicy = UiNodeSetters.SET_MEASURE_POLICY;
        Modifier baseModifier = Modifier.Companion;
        ClipItem clipItem = this.item;
        long accent = this.accentColor;
        ClipActions clipActions = this.actions;
        Function0 producer = this.onActionDone;
        State allTagsState = this.allTags;
        MutableState pasteTagsState = this.pasteTags;
        MutableState newTagNameState = this.newTagName;
        Context context = this.context;
        BoxScope boxScope = (BoxScope) obj;
        Composer composer = (Composer) obj2;
        int intValue = (Integer) obj3;
        Alignment.Vertical topAlignment = Alignments.TOP;
        Arrangement.Horizontal startArrangement = Arrangements.START;
        Alignment.Vertical centerVertically = Alignments.CENTER_VERTICALLY;
        Alignment topStart = Alignments.TOP_START;
        Function0 nodeFactory = ComposeUiNode.Companion.getConstructor();
        Object emptySlot = Composer.Companion.getEmpty();
        boxScope.getClass();
        // skipped when the composer reports nothing changed
        boolean changed = (intValue & 0x11) != 16;
        int forced = intValue & 1;
        Composer composerImpl = composer;
        // The mask 0x11 looks at bits 0 and 4, and skipping is possible only when the result is
        // exactly 16. For example, 16 or 18 (18 & 17 = 16) can skip if the composer is skipping,
        // while 17 always recomposes.
        if (changed || !composerImpl.getSkipping()) {
            // The outer column spans the full width with padding, and its children line up at the
            // start edge.
            Modifier columnModifier = Paddings.paddingSides(Paddings.paddingSymmetricDefaults(SizeModifiers.fillMaxWidth(baseModifier, 1.0f), 20.0f, 0.0f, 2), 0.0f, 0.0f, 0.0f, 30.0f, 7);
            MeasurePolicy columnPolicy = ColumnLayouts.measurePolicy(Alignments.START, composerImpl, 0);
            int keyHash = Long.hashCode(composerImpl.getCompoundKeyHash());
            CompositionLocalMap locals = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composerImpl, columnModifier);
            // Each node follows this sequence: start a reusable node, create it on first insertion
            // or reuse the existing one, then set its measure policy, composition locals, key hash
            // and modifier before emitting children. Changing this order breaks how the composer
            // matches nodes.
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, columnPolicy);
            NodeUpdater.set(composerImpl, setLocals, locals);
            KeyHashUpdater.setKeyHash(keyHash, composerImpl, setKeyHash, composerImpl);
            NodeUpdater.set(composerImpl, setModifier, materialized);
            // The header row centres its children vertically: the badge, a weighted spacer and the
            // favorite toggle.
            MeasurePolicy headerPolicy = RowLayouts.measurePolicy(startArrangement, centerVertically, composerImpl, 48);
            int keyHash2 = Long.hashCode(composerImpl.getCompoundKeyHash());
            CompositionLocalMap locals2 = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized2 = ComposedModifierKt.materializeModifier(composerImpl, baseModifier);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, headerPolicy);
            NodeUpdater.set(composerImpl, setLocals, locals2);
            KeyHashUpdater.setKeyHash(keyHash2, composerImpl, setKeyHash, composerImpl);
            NodeUpdater.set(composerImpl, setModifier, materialized2);
            // The badge is a rounded box tinted from the accent colour. It holds the item type's
            // label in bold accent text.
            Modifier badgeModifier = Paddings.paddingSymmetric(BackgroundModifiers.background(BackgroundModifiers.clip(baseModifier, RoundedShapes.rounded(8.0f)), UiColors.withAlpha(accent, 0.22f), rectangleShape), 9.0f, 3.0f);
            MeasurePolicy badgePolicy = BoxLayouts.measurePolicy(topStart, false);
            int keyHash3 = Long.hashCode(composerImpl.getCompoundKeyHash());
            CompositionLocalMap locals3 = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized3 = ComposedModifierKt.materializeModifier(composerImpl, badgeModifier);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, badgePolicy);
            NodeUpdater.set(composerImpl, setLocals, locals3);
            KeyHashUpdater.setKeyHash(keyHash3, composerImpl, setKeyHash, composerImpl);
            NodeUpdater.set(composerImpl, setModifier, materialized3);
            TextViews.text(clipItem.type.label(), null, accent, TextUnits.sp(12), FontWeights.STRONG, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1597440, 0, 262058);
            // Closes the badge box.
            composerImpl.endNode();
            // The spacer takes weight 1 with fill, which pushes the favorite toggle to the end of
            // the row.
            BoxLayouts.spacer(new LayoutWeightElement(1.0f, true), composerImpl, 0);
            boolean favorite = clipItem.favorite;
            // The label and colour follow the favorite flag, e.g. a favorited item shows "★
            // Favorited" in the FAVORITE colour.
            String favoriteLabel = favorite ? "★ Favorited" : "☆ Favorite";
            long favoriteColor = favorite ? Palette.FAVORITE : Palette.MUTED;
            long favoriteSize = TextUnits.sp(13);
            // The remembered click callback is rebuilt only when the actions, the item or
            // onActionDone changes, or when its slot is still empty on first composition.
            // Otherwise the stored ItemActionProducer is reused. The trailing 0, 1 and 2 passed to
            // ItemActionProducer are what tell the favorite, copy and delete callbacks apart.
            boolean favoriteChanged = composerImpl.changedInstance(clipActions) | composerImpl.changedInstance(clipItem) | composerImpl.changed(producer);
            // Remembered values are read by position in the slot table, so the order of these
            // remember blocks has to stay the same on every composition.
            Object favoriteAction = composerImpl.rememberedValue();
            if (favoriteChanged || favoriteAction == emptySlot) {
                favoriteAction = new ItemActionProducer(clipActions, clipItem, producer, 0);
                composerImpl.updateRememberedValue(favoriteAction);
            }
            TextViews.text(favoriteLabel, ClickModifiers.clickable(15, (Function0) favoriteAction, baseModifier, null, false), favoriteColor, favoriteSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262120);
            // Closes the header row.
            composerImpl.endNode();
            String detailsLine = AppHelpers.getDetailsLine(clipItem);
            long mutedColor = Palette.MUTED;
            long detailsSize = TextUnits.sp(11);
            TextViews.text(detailsLine, Paddings.paddingSides(baseModifier, 0.0f, 8.0f, 0.0f, 0.0f, 13), mutedColor, detailsSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24624, 0, 262120);
            // Remote items show the name registered for their appInstanceId, or "another device"
            // when the registry has no entry for it.
            if (clipItem.remote) {
                composerImpl.startReplaceGroup(-2055616093);
                String sourceDevice = clipItem.appInstanceId;
                Map deviceNames = DeviceNameRegistry.names;
                String deviceName = (String) deviceNames.get(sourceDevice);
                String syncedLabel = "Synced from ".concat(deviceName == null ? "another device" : deviceName);
                long syncedColor = Palette.ACCENT;
                long syncedSize = TextUnits.sp(11);
                TextViews.text(syncedLabel, Paddings.paddingSides(baseModifier, 0.0f, 3.0f, 0.0f, 0.0f, 13), syncedColor, syncedSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24624, 0, 262120);
                composerImpl.endReplaceGroup();
            } else {
                // The empty replace group keeps the group structure the same whether or not the
                // synced line is shown, so the positions of later slots do not shift.
                composerImpl.startReplaceGroup(-2055362916);
                composerImpl.endReplaceGroup();
            }
            // The content box spans the full width, is rounded and darkened, and grows up to 260
            // in height before its contents scroll. A NaN minimum leaves the minimum height unset.
            Modifier contentModifier = Paddings.paddingAll(ScrollModifiers.scroll(SizeModifiers.heightIn(BackgroundModifiers.background(BackgroundModifiers.clip(Paddings.paddingSides(SizeModifiers.fillMaxWidth(baseModifier, 1.0f), 0.0f, 14.0f, 0.0f, 0.0f, 13), RoundedShapes.rounded(12.0f)), UiColors.withAlpha(UiColors.BLACK, 0.3f), rectangleShape), Float.NaN, 260.0f), ScrollModifiers.rememberScrollState(composerImpl), true), 12.0f);
            MeasurePolicy contentPolicy = BoxLayouts.measurePolicy(topStart, false);
            int keyHash4 = Long.hashCode(composerImpl.getCompoundKeyHash());
            CompositionLocalMap locals4 = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized4 = ComposedModifierKt.materializeModifier(composerImpl, contentModifier);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, contentPolicy);
            NodeUpdater.set(composerImpl, setLocals, locals4);
            KeyHashUpdater.setKeyHash(keyHash4, composerImpl, setKeyHash, composerImpl);
            NodeUpdater.set(composerImpl, setModifier, materialized4);
            // The shown text is chosen by the type's ordinal, so reordering ItemType changes which
            // field appears. Ordinals 3 and 4 list the file-map keys one per line, e.g. keys
            // "a.txt" and "b.png" give "a.txt\nb.png".
            ClipEntry clipEntry = clipItem.pasteAppearItem;
            String content;
            if (clipEntry != null) {
                switch (clipItem.type.ordinal()) {
                    case 0:
                        content = clipEntry.text;
                        break;
                    case 1:
                        content = clipEntry.url;
                        break;
                    case 2:
                        content = clipEntry.html;
                        break;
                    case 3:
                    case 4:
                        content = String.join("\n", clipEntry.fileInfoTreeMap.keySet());
                        break;
                    case 5:
                        content = clipEntry.rtf;
                        break;
                    case 6:
                        content = clipEntry.colorHex();
                        break;
                    default:
                        throw new kotlin.NoWhenBranchMatchedException();
                }
                // With no entry, or when the chosen field is null, the box shows an empty string.
                if (content == null) {
                    content = "";
                }
            } else {
                content = "";
            }
            // Only URL items use the monospace font family.
            TextViews.text(content, null, Palette.TEXT, TextUnits.sp(13), null, clipItem.type == ItemType.URL ? FontFamilies.MONOSPACE : FontFamilies.DEFAULT, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 261994);
            // Closes the content box.
            composerImpl.endNode();
            long tagsTitleSize = TextUnits.sp(12);
            TextViews.text("Tags", Paddings.paddingSides(baseModifier, 0.0f, 16.0f, 0.0f, 0.0f, 13), mutedColor, tagsTitleSize, null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24630, 0, 262120);
            // The chips sit in a full-width row that scrolls, spaced 7 apart, so a long list of
            // tags stays on one line.
            Modifier tagRowModifier = Paddings.paddingSides(ScrollModifiers.scroll(SizeModifiers.fillMaxWidth(baseModifier, 1.0f), ScrollModifiers.rememberScrollState(composerImpl), false), 0.0f, 6.0f, 0.0f, 0.0f, 13);
            MeasurePolicy tagRowPolicy = RowLayouts.measurePolicy(Arrangements.spacedBy(7.0f), topAlignment, composerImpl, 6);
            int keyHash5 = Long.hashCode(composerImpl.getCompoundKeyHash());
            CompositionLocalMap locals5 = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized5 = ComposedModifierKt.materializeModifier(composerImpl, tagRowModifier);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, tagRowPolicy);
            NodeUpdater.set(composerImpl, setLocals, locals5);
            KeyHashUpdater.setKeyHash(keyHash5, composerImpl, setKeyHash, composerImpl);
            NodeUpdater.set(composerImpl, setModifier, materialized5);
            // The replace group wraps the loop, so a change in the number of tags only affects the
            // slots inside this group.
            composerImpl.startReplaceGroup(-879066518);
            // One chip is drawn per known tag. Its remember slot is taken by position in the loop,
            // and the check on entity rebuilds the toggle when a different tag lands in that slot.
            for (TagEntity entity : (List<TagEntity>) allTagsState.getValue()) {
                List value = (List) pasteTagsState.getValue();
                // a chip is highlighted when a tag with the same id is in the list
                boolean isSelected = false;
                if (value == null || !value.isEmpty()) {
                    Iterator iterator = value.iterator();
                    while (iterator.hasNext()) {
                        if (((TagEntity) iterator.next()).getId() == entity.getId()) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                Modifier chipClip = BackgroundModifiers.clip(baseModifier, RoundedShapes.rounded(14.0f));
                long chipColor;
                // A selected chip gets an accent tint; the others get a faint white.
                if (isSelected) {
                    chipColor = UiColors.withAlpha(Palette.ACCENT, 0.26f);
                } else {
                    chipColor = UiColors.withAlpha(UiColors.WHITE, 0.06f);
                }
                Modifier chipBackground = BackgroundModifiers.background(chipClip, chipColor, rectangleShape);
                // isSelected and the pasteTags state are part of the check, so the toggle is
                // rebuilt with the current selection and knows whether to add or remove the tag.
                boolean chipChanged = composerImpl.changedInstance(clipItem) | composerImpl.changedInstance(clipActions) | composerImpl.changedInstance(entity) | composerImpl.changed(isSelected) | composerImpl.changed(pasteTagsState);
                Object toggleAction = composerImpl.rememberedValue();
                if (chipChanged || toggleAction == emptySlot) {
                    toggleAction = new TagToggleProducer(clipItem, clipActions, entity, isSelected, pasteTagsState);
                    composerImpl.updateRememberedValue(toggleAction);
                }
                Modifier chipModifier = Paddings.paddingSymmetric(ClickModifiers.clickable(15, (Function0) toggleAction, chipBackground, null, false), 11.0f, 5.0f);
                MeasurePolicy chipPolicy = BoxLayouts.measurePolicy(topStart, false);
                int chipKeyHash = Long.hashCode(composerImpl.getCompoundKeyHash());
                CompositionLocalMap chipLocals = composerImpl.getCurrentCompositionLocalMap();
                Modifier chipMaterialized = ComposedModifierKt.materializeModifier(composerImpl, chipModifier);
                composerImpl.startReusableNode();
                if (composerImpl.getInserting()) {
                    composerImpl.createNode(nodeFactory);
                } else {
                    composerImpl.useNode();
                }
                NodeUpdater.set(composerImpl, setMeasurePolicy, chipPolicy);
                NodeUpdater.set(composerImpl, setLocals, chipLocals);
                KeyHashUpdater.setKeyHash(chipKeyHash, composerImpl, setKeyHash, composerImpl);
                NodeUpdater.set(composerImpl, setModifier, chipMaterialized);
                // The label is "#" followed by the tag name, in accent colour when selected and
                // muted otherwise.
                TextViews.text("#" + entity.getName(), null, isSelected ? Palette.ACCENT : Palette.MUTED, TextUnits.sp(12), null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262122);
                composerImpl.endNode();
            }
            composerImpl.endReplaceGroup();
            // Closes the tag row.
            composerImpl.endNode();
            // The input row is a rounded, faintly tinted strip. It holds a weighted text box and
            // the Add label.
            Modifier inputRowModifier = Paddings.paddingSymmetric(BackgroundModifiers.background(BackgroundModifiers.clip(Paddings.paddingSides(SizeModifiers.fillMaxWidth(baseModifier, 1.0f), 0.0f, 9.0f, 0.0f, 0.0f, 13), RoundedShapes.rounded(11.0f)), UiColors.withAlpha(UiColors.WHITE, 0.06f), rectangleShape), 11.0f, 8.0f);
            MeasurePolicy inputRowPolicy = RowLayouts.measurePolicy(startArrangement, centerVertically, composerImpl, 48);
            int keyHash6 = Long.hashCode(composerImpl.getCompoundKeyHash());
            CompositionLocalMap locals6 = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized6 = ComposedModifierKt.materializeModifier(composerImpl, inputRowModifier);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, inputRowPolicy);
            NodeUpdater.set(composerImpl, setLocals, locals6);
            KeyHashUpdater.setKeyHash(keyHash6, composerImpl, setKeyHash, composerImpl);
            NodeUpdater.set(composerImpl, setModifier, materialized6);
            // The text box takes all width the Add label leaves free.
            Modifier inputBoxModifier = new LayoutWeightElement(1.0f, true);
            MeasurePolicy inputBoxPolicy = BoxLayouts.measurePolicy(topStart, false);
            int keyHash7 = Long.hashCode(composerImpl.getCompoundKeyHash());
            CompositionLocalMap locals7 = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized7 = ComposedModifierKt.materializeModifier(composerImpl, inputBoxModifier);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, inputBoxPolicy);
            NodeUpdater.set(composerImpl, setLocals, locals7);
            KeyHashUpdater.setKeyHash(keyHash7, composerImpl, setKeyHash, composerImpl);
            NodeUpdater.set(composerImpl, setModifier, materialized7);
            // The "New tag…" placeholder appears only while the typed text is empty. It is emitted
            // in the same top-start box before the field, so the two overlap.
            if (((String) newTagNameState.getValue()).length() == 0) {
                composerImpl.startReplaceGroup(1301297038);
                TextViews.text("New tag…", null, Palette.MUTED, TextUnits.sp(13), null, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 24582, 0, 262122);
                composerImpl.endReplaceGroup();
            } else {
                composerImpl.startReplaceGroup(1301404670);
                composerImpl.endReplaceGroup();
            }
            String newTagText = (String) newTagNameState.getValue();
            TextStyle textStyle = TextStyles.of(Palette.TEXT, TextUnits.sp(13));
            long primaryColor = Palette.PRIMARY;
            Brush cursorBrush = Brushes.solid(primaryColor);
            Modifier inputModifier = SizeModifiers.fillMaxWidth(baseModifier, 1.0f);
            boolean inputChanged = composerImpl.changed(newTagNameState);
            Object inputCallback = composerImpl.rememberedValue();
            if (inputChanged || inputCallback == emptySlot) {
                // The input handler writes typed text into newTagName and is rebuilt only when a
                // different state object is passed.
                inputCallback = new NewTagInputHandler(newTagNameState, 6);
                composerImpl.updateRememberedValue(inputCallback);
            }
            TextFields.basicTextField(newTagText, (Function1) inputCallback, inputModifier, textStyle, cursorBrush, composerImpl, 0);
            // Closes the text box.
            composerImpl.endNode();
            long addSize = TextUnits.sp(13);
            // The Add callback reads the same newTagName state, so it uses whatever has been typed
            // at click time.
            boolean addChanged = composerImpl.changedInstance(clipItem) | composerImpl.changedInstance(clipActions) | composerImpl.changed(newTagNameState);
            Object addAction = composerImpl.rememberedValue();
            if (addChanged || addAction == emptySlot) {
                addAction = new AddTagProducer(clipItem, clipActions, newTagNameState, 11);
                composerImpl.updateRememberedValue(addAction);
            }
            TextViews.text("Add", ClickModifiers.clickable(15, (Function0) addAction, baseModifier, null, false), primaryColor, addSize, FontWeights.STRONG, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 1597446, 0, 262056);
            // Closes the input row.
            composerImpl.endNode();
            // The action row holds three buttons of equal weight, spaced 10 apart, at full width.
            Modifier actionRowModifier = Paddings.paddingSides(SizeModifiers.fillMaxWidth(baseModifier, 1.0f), 0.0f, 18.0f, 0.0f, 0.0f, 13);
            MeasurePolicy actionRowPolicy = RowLayouts.measurePolicy(Arrangements.spacedBy(10.0f), topAlignment, composerImpl, 6);
            int keyHash8 = Long.hashCode(composerImpl.getCompoundKeyHash());
            CompositionLocalMap locals8 = composerImpl.getCurrentCompositionLocalMap();
            Modifier materialized8 = ComposedModifierKt.materializeModifier(composerImpl, actionRowModifier);
            composerImpl.startReusableNode();
            if (composerImpl.getInserting()) {
                composerImpl.createNode(nodeFactory);
            } else {
                composerImpl.useNode();
            }
            NodeUpdater.set(composerImpl, setMeasurePolicy, actionRowPolicy);
            NodeUpdater.set(composerImpl, setLocals, locals8);
            KeyHashUpdater.setKeyHash(keyHash8, composerImpl, setKeyHash, composerImpl);
            NodeUpdater.set(composerImpl, setModifier, materialized8);
            long copyColor = Palette.SECONDARY;
            Modifier copyModifier = new LayoutWeightElement(1.0f, true);
            boolean copyChanged = composerImpl.changedInstance(clipActions) | composerImpl.changedInstance(clipItem) | composerImpl.changed(producer);
            Object copyAction = composerImpl.rememberedValue();
            if (copyChanged || copyAction == emptySlot) {
                copyAction = new ItemActionProducer(clipActions, clipItem, producer, 1);
                composerImpl.updateRememberedValue(copyAction);
            }
            ActionButtons.actionButton("Copy", copyColor, copyModifier, (Function0) copyAction, composerImpl, 6);
            Modifier shareModifier = new LayoutWeightElement(1.0f, true);
            // The share callback depends only on the context and the item, and it is not given
            // onActionDone.
            boolean shareChanged = composerImpl.changedInstance(context) | composerImpl.changedInstance(clipItem);
            Object shareAction = composerImpl.rememberedValue();
            if (shareChanged || shareAction == emptySlot) {
                shareAction = new ShareProducer(4, context, clipItem);
                composerImpl.updateRememberedValue(shareAction);
            }
            ActionButtons.actionButton("Share", primaryColor, shareModifier, (Function0) shareAction, composerImpl, 6);
            // The delete colour is built from a fixed ARGB value.
            long deleteColor = ColorFactory.fromArgb(4294929259L);
            Modifier deleteModifier = new LayoutWeightElement(1.0f, true);
            boolean deleteChanged = composerImpl.changedInstance(clipActions) | composerImpl.changedInstance(clipItem) | composerImpl.changed(producer);
            Object deleteAction = composerImpl.rememberedValue();
            if (deleteChanged || deleteAction == emptySlot) {
                deleteAction = new ItemActionProducer(clipActions, clipItem, producer, 2);
                composerImpl.updateRememberedValue(deleteAction);
            }
            ActionButtons.actionButton("Delete", deleteColor, deleteModifier, (Function0) deleteAction, composerImpl, 54);
            // The first endNode closes the action row and the second closes the outer column that
            // was opened at the top.
            composerImpl.endNode();
            composerImpl.endNode();
        } else {
            // When nothing changed, the whole group is skipped and the previous output is kept.
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
