/*
 * Immutable group node in a vector tree: a name, pivot, scale, rotation and translation values,
 * clip path data and child nodes. equals and hashCode cover every field, including the children
 * list compared element by element. Iteration is delegated to a VectorGroupIterator built over
 * this node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VectorGroupNode extends VectorTreeNode implements Iterable, MappedMarker {
    public final float rotation;
    public final float pivotX;
    public final float pivotY;
    public final float scaleX;
    public final float scaleY;
    public final float translationX;
    public final float translationY;
    public final String name;
    public final List clipPathData;
    public final ArrayList children;

    /**
     * Parameters arrive as pivotX, pivotY, scaleX, scaleY, rotation, translationX, translationY,
     * unlike the field order. rotation is the fifth float.
     */
    public VectorGroupNode(String name, float f, float f2, float f3, float f4, float f5, float f6, float f7, List list, ArrayList arrayList) {
        this.name = name;
        this.pivotX = f;
        this.pivotY = f2;
        this.scaleX = f3;
        this.scaleY = f4;
        this.rotation = f5;
        this.translationX = f6;
        this.translationY = f7;
        this.clipPathData = list;
        this.children = arrayList;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof VectorGroupNode)) {
            return false;
        }
        VectorGroupNode vectorGroup = (VectorGroupNode) other;
        String str = vectorGroup.name;
        String str2 = this.name;
        // Floats compare with ==, so a NaN field makes two separately built groups unequal, while
        // 0.0 and -0.0 count as equal.
        return CommonUtils.areEqual(str2, str) && this.pivotX == vectorGroup.pivotX && this.pivotY == vectorGroup.pivotY && this.scaleX == vectorGroup.scaleX && this.scaleY == vectorGroup.scaleY && this.rotation == vectorGroup.rotation && this.translationX == vectorGroup.translationX && this.translationY == vectorGroup.translationY && CommonUtils.areEqual(this.clipPathData, vectorGroup.clipPathData) && this.children.equals(vectorGroup.children);
    }

    @Override
    public final int hashCode() {
        // name and clipPathData must be non-null here, because hashCode is called on them
        // directly, unlike in equals, which uses areEqual.
        int i = this.name.hashCode() * 31;
        // Each float folds into the running hash in the same order that equals checks them.
        int combine = HashUtilsKt.combine(this.pivotX, i, 31);
        combine = HashUtilsKt.combine(this.pivotY, combine, 31);
        combine = HashUtilsKt.combine(this.scaleX, combine, 31);
        combine = HashUtilsKt.combine(this.scaleY, combine, 31);
        combine = HashUtilsKt.combine(this.rotation, combine, 31);
        combine = HashUtilsKt.combine(this.translationX, combine, 31);
        combine = HashUtilsKt.combine(this.translationY, combine, 31);
        int withClip = (this.clipPathData.hashCode() + combine) * 31;
        ArrayList arrayList = this.children;
        return arrayList.hashCode() + withClip;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new VectorGroupIterator(this);
    }
}
