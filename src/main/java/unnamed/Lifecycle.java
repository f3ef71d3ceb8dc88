/*
 * Three lifecycle callbacks an implementer must provide: start, pause and release.
 */
package unnamed;

public interface Lifecycle {

  public void start();

  public void pause();

  public void release();
}
