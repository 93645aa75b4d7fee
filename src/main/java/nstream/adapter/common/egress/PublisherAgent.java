/*
 * Base for agents that write values outward: loadSettings reads one named prop, the subclass's
 * parser turns it into settings, and egressSettings keeps them for the publishing code.
 */
package nstream.adapter.common.egress;

import nstream.adapter.common.AdapterSettings;

import swim.api.agent.AbstractAgent;
import swim.structure.Value;

/**
 * Agent that publishes values of type V to an outside sink, configured by settings of type S.
 */
public abstract class PublisherAgent<S extends AdapterSettings, V> extends AbstractAgent {

  protected S egressSettings;

  protected void loadSettings(String propName) {
    this.egressSettings = parseEgressSettings(getProp(propName));
  }

  protected abstract S parseEgressSettings(Value prop);
}
