/*
 * Executor whose id picks the route: id 0 hands each task to the TaskExecutor instance's delegate
 * ioExecutor, and any other id runs the task at once on the calling thread.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DispatchExecutor implements Executor {
    public final int id;

    public DispatchExecutor(int i) {
        this.id = i;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.id) {
            case 0:
                TaskExecutor.getInstance().delegate.ioExecutor.execute(runnable);
                return;
            default:
                runnable.run();
                return;
        }
    }
}
