/*
 * Layout modifier for vertically scrolling text. It measures the child from a copy of the incoming
 * constraints and reports the child's height capped at the incoming maximum. Placement is handed
 * to a ScrollPlacementBlock that gets this modifier, the measured child and the capped height.
 * equals, hashCode and toString all cover the same four properties.
 */
package unnamed;

public final class VerticalScrollModifier implements MeasureModifier {
    public final int cursorOffset;
    public final SliderState scrollerPosition;
    public final TextTransformResult transformedText;
    public final Producer textLayoutResultProvider;

    public VerticalScrollModifier(SliderState scrollerPosition, int cursorOffset, TextTransformResult transformedText, Producer textLayoutResultProvider) {
        this.scrollerPosition = scrollerPosition;
        this.cursorOffset = cursorOffset;
        this.transformedText = transformedText;
        this.textLayoutResultProvider = textLayoutResultProvider;
    }

    @Override
    public final MeasureOutcome measure(MeasureHost scope, MeasureInput measurable, long constraints) {
        PlacedItem placed = measurable.measureWith(ConstraintsUtil.copyConstraints(constraints, 0, 0, 0, Integer.MAX_VALUE, 7));
        // The reported height is the child's height clipped to the parent's maximum. For example,
        // a 900 px child under a 300 px limit gives a 300 px layout, while the child stays 900 px
        // tall.
        int min = Math.min(placed.height, ConstraintsUtil.maxHeight(constraints));
        return scope.layoutResult(placed.width, min, NoAlignmentLines.INSTANCE, new ScrollPlacementBlock(this, placed, min));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerticalScrollModifier)) {
            return false;
        }
        VerticalScrollModifier verticalScrollLayoutModifier = (VerticalScrollModifier) obj;
        // scrollerPosition is compared by reference. The transformed text is compared with equals,
        // and the provider with ObjectUtil.areEqual.
        if (this.scrollerPosition != verticalScrollLayoutModifier.scrollerPosition) {
            return false;
        }
        return this.cursorOffset == verticalScrollLayoutModifier.cursorOffset && this.transformedText.equals(verticalScrollLayoutModifier.transformedText) && ObjectUtil.areEqual(this.textLayoutResultProvider, verticalScrollLayoutModifier.textLayoutResultProvider);
    }

    @Override
    public final int hashCode() {
        // Mixes the four fields with factors of 31. These are the fields equals compares, so
        // modifiers that are equal give equal hash codes.
        return this.textLayoutResultProvider.hashCode() + ((this.transformedText.hashCode() + HashUtil.combine(this.cursorOffset, this.scrollerPosition.hashCode() * 31, 31)) * 31);
    }

    @Override
    public final String toString() {
        return "VerticalScrollLayoutModifier(scrollerPosition=" + this.scrollerPosition + ", cursorOffset=" + this.cursorOffset + ", transformedText=" + this.transformedText + ", textLayoutResultProvider=" + this.textLayoutResultProvider + ')';
    }
}
