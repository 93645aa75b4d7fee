/*
 * Process-wide registry that loads provisions and keeps them by name for later lookup.
 */
package nstream.adapter.common.provision;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps loaded provisions by name.
 */
public final class ProvisionLoader {

  private static final Map<String, Provision<?>> PROVISIONS = new ConcurrentHashMap<>();

  private ProvisionLoader() {

  }

  /**
   * Loads the provision from the properties, then keeps it under the name.
   */
  public static void loadProvision(String name, Provision<?> provision, Properties properties) {
    provision.load(properties);
    // An entry is kept only after load succeeds; loading the same name again replaces the earlier
    // entry.
    PROVISIONS.put(name, provision);
  }

  @SuppressWarnings("unchecked")
  public static <T> Provision<T> getProvision(String name) {
    // An unknown name gives null, and T is not checked.
    return (Provision<T>) PROVISIONS.get(name);
  }
}
