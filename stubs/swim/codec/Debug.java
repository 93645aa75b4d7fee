// Stand-in for the agent host's API: a type that writes its debug text to an output.
package swim.codec;

public interface Debug {
  <T> Output<T> debug(Output<T> output);
}
