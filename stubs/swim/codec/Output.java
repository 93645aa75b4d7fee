// Stand-in for the agent host's API: collects written text.
package swim.codec;

import com.fasterxml.jackson.databind.node.TextNode;

public class Output<T> {

  private final StringBuilder text = new StringBuilder();

  public Output<T> write(int codePoint) {
    text.appendCodePoint(codePoint);
    return this;
  }

  public Output<T> write(String string) {
    text.append(string);
    return this;
  }

  /**
   * Strings are written quoted; anything else as its toString.
   */
  public Output<T> debug(Object object) {
    return write(object instanceof String ? TextNode.valueOf((String) object).toString() : String.valueOf(object));
  }

  @Override
  public String toString() {
    return text.toString();
  }
}
