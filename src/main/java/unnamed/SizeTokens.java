/*
 * Builds rounded corner shapes with radii of 4, 8, 12, 16, 20, 28, 32 and 48, plus a zero DpValue.
 * All of them are created once, in the static initializer.
 */
package unnamed;

public abstract class SizeTokens {
    /**
     * The only DpValue this class exposes; every other field is a CornerShape.
     */
    public static final DpValue size0;
    public static final CornerShape size12;

    public static final CornerShape size16;

    public static final CornerShape size20;

    public static final CornerShape size28;

    public static final CornerShape size32;

    public static final CornerShape size4;

    public static final CornerShape size48;

    public static final CornerShape size8;

    static {
        float f = 48;
        float f2 = 28;
        float f3 = 32;
        float f4 = 4;
        float f5 = 16;
        float f6 = 20;
        float f7 = 12;
        size48 = CornerShapes.rounded(f);
        size28 = CornerShapes.rounded(f2);
        size32 = CornerShapes.rounded(f3);
        size4 = CornerShapes.rounded(f4);
        size16 = CornerShapes.rounded(f5);
        size20 = CornerShapes.rounded(f6);
        size12 = CornerShapes.rounded(f7);
        size8 = CornerShapes.rounded(8.0F);
        new DpValue(f);
        new DpValue(f2);
        new DpValue(f3);
        new DpValue(f4);
        new DpValue(f5);
        new DpValue(f6);
        new DpValue(f7);
        size0 = new DpValue(0.0F);
        new DpValue(8.0F);
    }
}
