package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.unit.TextUnitKt;

import java.util.Objects;

import kotlin.jvm.functions.Function2;

/*
 * Helpers over Compose's published layout-node API, which Kotlin code outside Compose can't name
 * but the decompiled Java screens call.
 */

/** The setters a layout node is updated with. */
public final class UiNodeSetters {
    public static final Function2 SET_MODIFIER = ComposeUiNode.Companion.getSetModifier();
    public static final Function2 SET_KEY_HASH = ComposeUiNode.Companion.getSetCompositeKeyHash();
    public static final Function2 SET_LOCALS = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
    public static final Function2 SET_MEASURE_POLICY = ComposeUiNode.Companion.getSetMeasurePolicy();
}

final class NodeUpdater {
    /** Applies [setter] to the current node when [value] is new, as Compose's Updater.set does. */
    static void set(Composer composer, Function2 setter, Object value) {
        if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), value)) {
            composer.updateRememberedValue(value);
            composer.apply(value, setter);
        }
    }
}

final class KeyHashUpdater {
    static void setKeyHash(int hash, Composer composer, Function2 setter, Composer applier) {
        if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), hash)) {
            composer.updateRememberedValue(hash);
            applier.apply(hash, setter);
        }
    }
}

final class ColumnLayouts {
    static MeasurePolicy measurePolicy(Alignment.Horizontal alignment, Composer composer, int changed) {
        return ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), alignment, composer, 0);
    }
}

final class RowLayouts {
    static MeasurePolicy measurePolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer, int changed) {
        return RowKt.rowMeasurePolicy(arrangement, alignment, composer, 0);
    }
}

final class TextUnits {
    /** A text size in sp, packed. */
    static long sp(int value) {
        return TextUnitKt.getSp(value);
    }
}
