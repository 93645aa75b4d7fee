// Stand-in for the agent host's API: marks the static field that holds a class's form.
package swim.structure;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Kind {
}
