// Stand-in for the agent host's API: an agent with its context, log, threads, timers and
// lifecycle callbacks.
package swim.api.agent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import swim.concurrent.TimerRef;
import swim.structure.Value;

public abstract class AbstractAgent {

  private static final ScheduledExecutorService TIMERS = Executors.newSingleThreadScheduledExecutor(AbstractAgent::daemon);

  private AgentContext context;

  public void setAgentContext(AgentContext context) {
    this.context = context;
  }

  public AgentContext agentContext() {
    return context;
  }

  public String nodeUri() {
    return context.nodeUri();
  }

  public Value getProp(String name) {
    return context.getProp(name);
  }

  /**
   * Prints to standard output here; the host's agents log through their context.
   */
  public void info(Object message) {
    System.out.println(message);
  }

  public void execute(Runnable task) {
    daemon(task).start();
  }

  public TimerRef setTimer(long millis, Runnable task) {
    final TimerRef timer = new TimerRef(TIMERS, task);
    timer.reschedule(millis);
    return timer;
  }

  public void didStart() {
  }

  public void willStop() {
  }

  public void didFail(Throwable error) {
    error.printStackTrace();
  }

  private static Thread daemon(Runnable task) {
    final Thread thread = new Thread(task);
    thread.setDaemon(true);
    return thread;
  }
}
