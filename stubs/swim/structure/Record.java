// Stand-in for the agent host's API: a record of slots, held as a Jackson JSON object.
package swim.structure;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Record extends Value {

  Record(ObjectNode node) {
    super(node);
  }

  public static Record create(int initialSize) {
    // Ignores the size, which in the host only presizes the record.
    return new Record(JsonNodeFactory.instance.objectNode());
  }

  public Record slot(String key, Value value) {
    ((ObjectNode) node).set(key, value.node);
    return this;
  }
}
