/*
 * Exposes Dispatcher.DEFAULT as a shared default dispatcher.
 */
package unnamed;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();
    public static final Dispatcher defaultSpec;

    static {
        defaultSpec = Dispatcher.DEFAULT;
    }
}
