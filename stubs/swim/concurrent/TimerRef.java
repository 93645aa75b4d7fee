// Stand-in for the agent host's API: a timer that runs its task once per schedule; once
// cancelled, it stays cancelled.
package swim.concurrent;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimerRef {

  private final ScheduledExecutorService executor;
  private final Runnable task;
  private ScheduledFuture<?> future;
  private boolean cancelled;

  public TimerRef(ScheduledExecutorService executor, Runnable task) {
    this.executor = executor;
    this.task = task;
  }

  public synchronized void reschedule(long millis) {
    if (!cancelled) {
      // Adds a run and keeps any pending one; the host's reschedule replaces it.
      future = executor.schedule(task, millis, TimeUnit.MILLISECONDS);
    }
  }

  public synchronized void cancel() {
    cancelled = true;
    if (future != null) {
      future.cancel(false);
    }
  }
}
