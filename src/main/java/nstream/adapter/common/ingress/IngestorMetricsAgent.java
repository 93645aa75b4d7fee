/*
 * Base for agents that take values from a source: didStart calls the subclass's stageReception,
 * and each received value goes through ingestOrCancel, which on any exception calls cancel and
 * then didFailIngest. scheduleWithFixedDelay turns the one-shot timer into a repeating fetch loop.
 */
package nstream.adapter.common.ingress;

import java.util.function.Supplier;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.schedule.DeferrableException;

import swim.api.agent.AbstractAgent;
import swim.concurrent.TimerRef;
import swim.structure.Value;

/**
 * Agent that receives values of type V from an outside source and ingests them, configured by
 * settings of type S.
 */
public abstract class IngestorMetricsAgent<S extends AdapterSettings, V> extends AbstractAgent {

  protected S ingressSettings;

  protected void loadSettings(String propName) {
    this.ingressSettings = parseIngressSettings(getProp(propName));
  }

  protected abstract S parseIngressSettings(Value prop);

  protected abstract void stageReception();

  protected abstract void ingest(V value) throws DeferrableException;

  protected abstract void cancel();

  protected abstract void didFailIngest(V value, Exception cause);

  /**
   * Any exception from ingest cancels reception before didFailIngest reports it.
   */
  protected void ingestOrCancel(V value) {
    try {
      ingest(value);
    } catch (Exception cause) {
      cancel();
      didFailIngest(value, cause);
    }
  }

  protected void didStageReception() {
  }

  @Override
  public void didStart() {
    info(nodeUri() + ": didStart");
    stageReception();
  }

  /**
   * Runs the action after delay; after each run, reschedules the timer that the supplier returns
   * by interval.
   */
  protected TimerRef scheduleWithFixedDelay(Supplier<TimerRef> timer, long delay, long interval, Runnable action) {
    // The supplier is read only after the first run, so it can return the very timer this method
    // hands back. Rescheduling after the action spaces runs by interval from the end of each run,
    // and an action that throws ends the loop.
    return setTimer(delay, () -> {
      action.run();
      timer.get().reschedule(interval);
    });
  }
}
