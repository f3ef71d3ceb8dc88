/*
 * An immutable path node describing an elliptical arc through two radii, an angle, two
 * arc-selection flags and the point where the arc ends. The radii, angle and two flags pick one
 * arc out of the possible ellipse sweeps, and the last two values give the arc's end point.
 * Equality compares every field, with floats compared by `Float.compare`, and `hashCode` folds the
 * same fields in the same order. Because of this, two nodes built from the same seven arguments
 * are interchangeable in hashed collections.
 */
package unnamed;

public final class ArcTo extends PathNode {
    public final float horizontalEllipseRadius;
    public final float verticalEllipseRadius;
    public final float theta;
    public final boolean isMoreThanHalf;
    public final boolean isPositiveArc;
    public final float arcStartX;
    public final float arcStartY;

    public ArcTo(float horizontalEllipseRadius, float verticalEllipseRadius, float theta, boolean isMoreThanHalf,
                 boolean isPositiveArc, float arcStartX, float arcStartY) {
        super(3);
        this.horizontalEllipseRadius = horizontalEllipseRadius;
        this.verticalEllipseRadius = verticalEllipseRadius;
        this.theta = theta;
        this.isMoreThanHalf = isMoreThanHalf;
        this.isPositiveArc = isPositiveArc;
        this.arcStartX = arcStartX;
        this.arcStartY = arcStartY;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, matching the constructor's parameter order.
        StringBuilder builder = new StringBuilder("ArcTo(horizontalEllipseRadius=");
        builder.append(this.horizontalEllipseRadius);
        builder.append(", verticalEllipseRadius=");
        builder.append(this.verticalEllipseRadius);
        builder.append(", theta=");
        builder.append(this.theta);
        builder.append(", isMoreThanHalf=");
        builder.append(this.isMoreThanHalf);
        builder.append(", isPositiveArc=");
        builder.append(this.isPositiveArc);
        builder.append(", arcStartX=");
        builder.append(this.arcStartX);
        builder.append(", arcStartY=");
        builder.append(this.arcStartY);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Folds each field with multiplier 31, in the order `equals` checks them, using
        // `Float.hashCode` so it agrees with the `Float.compare` tests.
        int result = Float.hashCode(this.horizontalEllipseRadius);
        result = result * 31 + Float.hashCode(this.verticalEllipseRadius);
        result = result * 31 + Float.hashCode(this.theta);
        result = result * 31 + Boolean.hashCode(this.isMoreThanHalf);
        result = result * 31 + Boolean.hashCode(this.isPositiveArc);
        result = result * 31 + Float.hashCode(this.arcStartX);
        result = result * 31 + Float.hashCode(this.arcStartY);
        return result;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        else if (!(that instanceof ArcTo)) {
            return false;
        }
        else {
            ArcTo other = (ArcTo)that;
            // `Float.compare` is used instead of `==`, so NaN equals NaN while 0.0f and -0.0f
            // differ. For example, arcs with `theta` 0.0f and -0.0f are unequal. This keeps
            // `equals` consistent with `Float.hashCode`.
            if (Float.compare(this.horizontalEllipseRadius, other.horizontalEllipseRadius) != 0) {
                return false;
            }
            else if (Float.compare(this.verticalEllipseRadius, other.verticalEllipseRadius) != 0) {
                return false;
            }
            else if (Float.compare(this.theta, other.theta) != 0) {
                return false;
            }
            else if (this.isMoreThanHalf != other.isMoreThanHalf) {
                return false;
            }
            else if (this.isPositiveArc != other.isPositiveArc) {
                return false;
            }
            else if (Float.compare(this.arcStartX, other.arcStartX) != 0) {
                return false;
            }
            else {
                return Float.compare(this.arcStartY, other.arcStartY) == 0;
            }
        }
    }
}
