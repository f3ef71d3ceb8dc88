/*
 * Seven distinct shared instances of an otherwise empty subclass, used as constants. Each field
 * refers to its own object, created once when the class loads.
 */
package unnamed;

public final class MarkerKey extends TextUtilsKt {


    public static final MarkerKey ALPHA = new MarkerKey();
    public static final MarkerKey BETA = new MarkerKey();
    public static final MarkerKey GAMMA = new MarkerKey();
    public static final MarkerKey DELTA = new MarkerKey();
    public static final MarkerKey EPSILON = new MarkerKey();
    public static final MarkerKey ZETA = new MarkerKey();
    public static final MarkerKey ETA = new MarkerKey();

}
