// Stand-in for the agent host's API: an agent's node URI and props, and the commands it sends.
package swim.api.agent;

import swim.structure.Value;

/**
 * A class you can construct here; the host's AgentContext is an interface.
 */
public class AgentContext {

  private final String nodeUri;
  private final Value props;

  public AgentContext(String nodeUri, Value props) {
    this.nodeUri = nodeUri;
    this.props = props;
  }

  public String nodeUri() {
    return nodeUri;
  }

  public Value getProp(String name) {
    return props.get(name);
  }

  /**
   * Prints the command; the host would deliver it to the lane.
   */
  public void command(String nodeUri, String laneUri, Value body) {
    System.out.println("command " + nodeUri + " " + laneUri + " " + body);
  }
}
