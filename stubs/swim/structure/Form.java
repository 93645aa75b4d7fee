// Stand-in for the agent host's API: casts a record into an instance of a class, field by field.
package swim.structure;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Form<T> {

  private final Class<T> type;

  Form(Class<T> type) {
    this.type = type;
  }

  public static <T> Form<T> forClass(Class<T> type) {
    return new Form<>(type);
  }

  /**
   * Null for a value that is not a record; else a new instance whose fields named by the record's
   * slots hold their values, and whose other fields keep the no-argument constructor's defaults.
   */
  public T cast(Value value) {
    if (!(value instanceof Record)) {
      return null;
    }
    try {
      final T object = type.getDeclaredConstructor().newInstance();
      for (Field field : type.getDeclaredFields()) {
        final JsonNode slot = value.node.get(field.getName());
        if (slot == null || Modifier.isStatic(field.getModifiers())) {
          continue;
        }
        field.setAccessible(true);
        if (field.getType() == long.class) {
          field.setLong(object, slot.asLong());
        } else {
          // Fields that are neither long nor String get the raw Value here; the host's forms cast
          // each field by its type.
          field.set(object, field.getType() == String.class ? slot.asText() : Value.fromJson(slot));
        }
      }
      return object;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
