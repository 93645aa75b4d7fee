/*
 * Holds one MongoDB client built from a connection string. load creates the client from
 * properties, value hands it out, and unload closes it and clears the reference, so value returns
 * null before load and after unload.
 */
package nstream.adapter.mongodb;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.Properties;

import nstream.adapter.common.provision.Provision;

/**
 * This provision supplies a mongo db client instance.
 *
 */
public class ClientProvision implements Provision<MongoClient> {

  private MongoClient value;

  @Override
  public MongoClient value() {
    return this.value;
  }

  public void load(Properties properties) {
    String connectionString = properties.getProperty("connectionString");

    // An absent or empty connectionString fails here, before any client is created.
    if (connectionString == null || connectionString.isEmpty()) {
      throw new IllegalArgumentException("connectionString property not specified");
    }

    this.value = MongoClients.create(connectionString);
  }

  public void unload() {
    if (this.value != null) {
      this.value.close();
    }
    this.value = null;
  }
}
