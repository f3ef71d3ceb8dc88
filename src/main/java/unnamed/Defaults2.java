/*
 * Holds a singleton plus the default error handler and scheduler as shared constants.
 */
package unnamed;

public final class Defaults2 {
      public static final Defaults2 INSTANCE = new Defaults2();
      public static final ErrorHandler defaultHandler = ErrorHandler.DEFAULT;
      public static final Scheduler defaultScheduler = Scheduler.DEFAULT;
}
