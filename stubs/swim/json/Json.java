// Stand-in for the agent host's API: parses JSON text, through Jackson, into a structured value.
package swim.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import swim.structure.Value;

public final class Json {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private Json() {

  }

  public static Value parse(String json) {
    try {
      return Value.fromJson(MAPPER.readTree(json));
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
