package nstream.adapter.common;

import swim.codec.Debug;

/**
 * Settings of an adapter agent, read from its configuration; they print as debug text.
 */
public interface AdapterSettings extends Debug {

}
