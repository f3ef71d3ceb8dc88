/*
 * Handle implementation holding only a final DelegateTarget, with no methods.
 */
package unnamed;

public final class DelegatingHandle implements Handle {
    public final DelegateTarget delegate;

    public DelegatingHandle(DelegateTarget delegateTarget) {
        this.delegate = delegateTarget;
    }
}
