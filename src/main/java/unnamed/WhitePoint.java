/*
 * A white point given as chromaticity coordinates x and y, convertible to an XYZ triple with Y set
 * to 1.
 */
package unnamed;

public final class WhitePoint {

    public final float chromaticityX;

    public final float chromaticityY;

    public WhitePoint(float chromaticityX, float chromaticityY) {
        super();
        this.chromaticityX = chromaticityX;
        this.chromaticityY = chromaticityY;
    }

    /**
     * Computes X = x/y, Y = 1 and Z = (1-x-y)/y. For example, x 0.3127 and y 0.3290 give roughly
     * [0.9505, 1, 1.0891]. A y of zero yields infinite or NaN components under float division.
     */
    public final float[] toXyzTriple() {
        float x = this.chromaticityX;
        float y = this.chromaticityY;
        return new float[]{x / y, 1.0f, (1.0f - x - y) / y};
    }

    @Override
    public String toString() {
        return "WhitePoint(x=" + chromaticityX + ", y=" + chromaticityY + ")";
    }

    @Override
    public int hashCode() {
        return Float.hashCode(chromaticityX) * 31 + Float.hashCode(chromaticityY);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WhitePoint)) return false;

        WhitePoint that = (WhitePoint) other;
        // `Float.compare` keeps `equals` consistent with `Float.hashCode`, including for NaN and
        // signed zero.
        if (Float.compare(chromaticityX, that.chromaticityX) != 0) return false;
        if (Float.compare(chromaticityY, that.chromaticityY) != 0) return false;

        return true;
    }
}
