/*
 * Shared NumberHolder constant for zero, created once through StreamCloser.of.
 */
package unnamed;

public abstract class ZeroValues {

  public static final NumberHolder ZERO = StreamCloser.of(0);

}
