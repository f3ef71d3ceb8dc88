/*
 * Holds a zero default index; loading the class also constructs one Counter.
 */
package unnamed;

public abstract class Limits {
    public static final int DEFAULT_INDEX;

    static {

        DEFAULT_INDEX = 0;
        new Counter(0);
    }
}
