/*
 * Immutable egress configuration that names the client provision, database and collection a
 * publisher targets. It has a reflective Swim form for reading it from a configuration value and a
 * debug form for printing it.
 */
package nstream.adapter.mongodb;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;

@Tag("mongoDbEgressSettings")
public class MongoDbEgressSettings implements AdapterSettings {

  private final String clientProvisionName;
  private final String database;
  private final String collection;

  public MongoDbEgressSettings(String clientProvisionName, String database, String collection) {
    this.clientProvisionName = clientProvisionName;
    this.database = database;
    this.collection = collection;
  }

  public MongoDbEgressSettings() {
    // The default names the provision mongoClientProvision and leaves both database and collection
    // null.
    this("mongoClientProvision", null, null);
  }

  public String clientProvisionName() {
    return clientProvisionName;
  }

  public String database() {
    return database;
  }

  public String collection() {
    return collection;
  }

  public <T> Output<T> debug(Output<T> output) {
    // Writes a call chain; for example, new MongoDbEgressSettings("p", "db", "c") prints as
    // MongoDbEgressSettings.of().clientProvisionName("p").database("db").collection("c").
    output = output.write("MongoDbEgressSettings").write('.').write("of").write('(').write(')')
        .write('.').write("clientProvisionName").write('(').debug(clientProvisionName).write(')')
        .write('.').write("database").write('(').debug(database).write(')')
        .write('.').write("collection").write('(').debug(collection).write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  @Kind
  private static Form<MongoDbEgressSettings> form;

  private static final MongoDbEgressSettings DEFAULT = new MongoDbEgressSettings();

  public static Form<MongoDbEgressSettings> form() {
    // The form is built by reflection over the class on the first call and kept in the static
    // field for every later cast.
    if (form == null) {
      form = Form.forClass(MongoDbEgressSettings.class);
    }
    return form;
  }

  public static MongoDbEgressSettings defaultSettings() {
    return DEFAULT;
  }
}
