/*
 * A function that takes one value and a continuation to resume, and returns an Object.
 */
package unnamed;

public interface SuspendAction {
    Object apply(Object obj, Resumable continuation);
}
