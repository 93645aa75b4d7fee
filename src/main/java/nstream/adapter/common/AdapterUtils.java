/*
 * Static helper that forwards an ingested value as a command to the lane a relay schema names.
 */
package nstream.adapter.common;

import swim.api.agent.AgentContext;
import swim.structure.Value;

public final class AdapterUtils {

  private AdapterUtils() {

  }

  /**
   * Commands the structured value to the lane named by the laneUri of relaySchema, on the node
   * named by its nodeUri.
   */
  public static void ingressDslRelay(Value relaySchema, AgentContext context, Value structured) {
    // Both keys must hold text, or stringValue throws before any command is sent.
    context.command(relaySchema.get("nodeUri").stringValue(), relaySchema.get("laneUri").stringValue(), structured);
  }
}
