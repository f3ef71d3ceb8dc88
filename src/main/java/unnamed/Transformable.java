package unnamed;

/**
 * Read-only view of alpha, scale and visibility. There are no setters.
 */
public interface Transformable {
    float getAlpha();

    float getScale();

    boolean isVisible();
}
