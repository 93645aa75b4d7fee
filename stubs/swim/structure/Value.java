// Stand-in for the agent host's API: a structured value, held as a Jackson JSON tree.
package swim.structure;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Value {

  private static final Value EXTANT = new Value(NullNode.getInstance());

  final JsonNode node;

  Value(JsonNode node) {
    this.node = node;
  }

  public static Value extant() {
    return EXTANT;
  }

  public static Value fromJson(JsonNode node) {
    if (node == null || node.isNull()) {
      return EXTANT;
    }
    return node.isObject() ? new Record((ObjectNode) node) : new Value(node);
  }

  public Value get(String key) {
    // A missing key gives extant here; the host's get gives absent.
    return fromJson(node.get(key));
  }

  public String stringValue() {
    if (!node.isTextual()) {
      throw new UnsupportedOperationException("not text: " + this);
    }
    return node.textValue();
  }

  @Override
  public String toString() {
    return node.toString();
  }
}
