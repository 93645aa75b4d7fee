// Stand-in for the agent host's API: renders debug text.
package swim.codec;

public final class Format {

  private Format() {

  }

  public static String debug(Object object) {
    return object instanceof Debug ? ((Debug) object).debug(new Output<String>()).toString() : String.valueOf(object);
  }
}
