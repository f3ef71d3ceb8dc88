/*
 * Value type for a relative quadratic path command with offsets (dx1, dy1) and (dx2, dy2).
 * Equality, hashing and toString all use these four floats.
 */
package unnamed;

public final class RelativeQuadTo extends PathCommand {
    public final float dx1;

    public final float dx2;

    public final float dy1;

    public final float dy2;

    public RelativeQuadTo(float dx1, float dy1, float dx2, float dy2) {
        // The constant 1 is passed unchanged to PathCommand.
        super(1);
        this.dx1 = dx1;
        this.dy1 = dy1;
        this.dx2 = dx2;
        this.dy2 = dy2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelativeQuadTo)) {
            return false;
        }
        RelativeQuadTo relativeQuadTo = (RelativeQuadTo) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // Float.hashCode, so equal objects hash alike.
        if (Float.compare(this.dx1, relativeQuadTo.dx1) != 0 || Float.compare(this.dy1, relativeQuadTo.dy1) != 0 || Float.compare(this.dx2, relativeQuadTo.dx2) != 0) {
            return false;
        }
        return Float.compare(this.dy2, relativeQuadTo.dy2) == 0;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in the order dx1, dy1, dx2 with multiplier 31; the hash of dy2 is then
        // added last.
        int hash = HashUtilsKt.combine(this.dx2, HashUtilsKt.combine(this.dy1, Float.hashCode(this.dx1) * 31, 31), 31);
        return Float.hashCode(this.dy2) + hash;
    }

    @Override
    public final String toString() {
        // Produces text such as RelativeQuadTo(dx1=1.0, dy1=2.0, dx2=3.0, dy2=4.0).
        StringBuilder builder = StringUtils.builderOf("RelativeQuadTo(dx1=", this.dx1, ", dy1=", this.dy1, ", dx2=");
        builder.append(this.dx2);
        builder.append(", dy2=");
        builder.append(this.dy2);
        builder.append(")");
        return builder.toString();
    }
}
