/*
 * Pushes a timer's start time later by a fixed duration, but only while the time elapsed is below
 * that duration. It then launches a TimerCoroutine on the timer with the stored scope. The start
 * time lives in the timer's AtomicReference, so the write is a compare-and-set retry.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class AddTimeAction extends LambdaBase implements SingleArgFunction {
    public final Timer timer;
    public final TimeLimit duration;
    public final Scope scope;

    public AddTimeAction(Timer timer, TimeLimit duration, Scope scope) {
        super(1);
        this.timer = timer;
        this.duration = duration;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object obj) {
        Timer timer = this.timer;
        long elapsed = timer.elapsed();
        TimeLimit duration = this.duration;
        // Elapsed is read once, before the loop. Once it reaches the limit no time is added, but
        // the coroutine still launches.
        if (DurationOps.compareTo(elapsed, duration.value) < 0) {
            long j = duration.value;
            AtomicReference atomicReference = timer.startTime;
            // Move the start time forward, retrying while another thread changes it
            retry:
            while (true) {
                Object current = atomicReference.get();
                Long l = (Long) current;
                if (l == null) {
                    Errors.failState("Start the timer with startTimer before calling addTime");
                    return null;
                }
                if (j <= 0L) {
                    Errors.fail("Cannot call addTime with a negative duration");
                    return null;
                }
                long longValue = l;
                // Example: a stored start of 1000 and toLong(j) giving 500 make the candidate
                // 1500.
                Long updated = DurationOps.toLong(j) + longValue;
                do {
                    if (atomicReference.compareAndSet(current, updated)) {
                        break retry;
                    }
                } while (atomicReference.get() == current);
            }
        }
        CoroutineBuilders.launch(timer, null, null, new TimerCoroutine(this.scope, null, 1), 3);
        return UnitValue.INSTANCE;
    }
}
