/*
 * Contract with start, stop and a continuation-based resolvedConnectors call.
 */
package unnamed;

public interface ConnectionControl {
    ConnectionControl start(boolean z);

    void stop(long j, long j2);

    Object resolvedConnectors(SuspendContinuation continuation);
}
