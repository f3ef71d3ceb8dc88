/*
 * Holds two shared default instances, built once when the class loads.
 */
package unnamed;

public final class DefaultSerializers {
  public static final PxSerializer defaultPxSerializer = new PxSerializer(23);
  public static final KeyType defaultKeyType = new KeyType(24);
}
