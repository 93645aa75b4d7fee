/*
 * Lifecycle of a shared value: load it from properties, read it through value, then unload it.
 */
package nstream.adapter.common.provision;

import java.util.Properties;

/**
 * Supplies a shared value, such as a client, that is loaded from properties.
 */
public interface Provision<T> {

  T value();

  void load(Properties properties);

  void unload();
}
