/*
 * Batches invalidation of layout nodes. scheduleInvalidation queues a bound invalidateNodes
 * callback on the owner view, and a flag stops further queuing while it stays set. Two hash sets
 * hold dirty and pending nodes.
 */
package unnamed;

public final class NodeInvalidationScheduler {
    public final ObjectHashSet dirtyNodes;
    public boolean invalidationScheduled;
    public final HostView owner;
    public final ObjectHashSet pendingNodes;
    public final InvalidationRoot rootNode;

    public NodeInvalidationScheduler(InvalidationRoot rootNode, HostView owner) {
        this.rootNode = rootNode;
        this.owner = owner;
        ObjectHashSet emptySet = ObjectHashSets.EMPTY;
        this.dirtyNodes = new ObjectHashSet();
        this.pendingNodes = new ObjectHashSet();
    }

    public final void scheduleInvalidation() {
        if (!this.invalidationScheduled) {
            BoundMethodReference invalidate = new BoundMethodReference(0, this, NodeInvalidationScheduler.class, "invalidateNodes", "invalidateNodes()V", 0, 5);
            CallbackVector callbacks = this.owner.pendingCallbacks;
            // queue the callback only if it is not queued yet
            if (callbacks.indexOf(invalidate) < 0) {
                callbacks.add(invalidate);
            }
            this.invalidationScheduled = true;
        }
    }
}
