/*
 * Immutable ingress configuration read by both the polling and the change-stream ingestors. It
 * holds poll timing, client provision name, database, collection, optional query and projection
 * JSON, and the relay schema. A reflective Swim form reads it from the agent's configuration
 * value, and agents fall back to the default instance when the cast yields null.
 */
package nstream.adapter.mongodb;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;
import swim.structure.Value;

@Tag("mongoDbIngressSettings")
public class MongoDbIngressSettings implements AdapterSettings {

  /**
   * Milliseconds from staging to the first poll. Only the polling ingestor reads this field and
   * the interval.
   */
  private final long firstFetchDelayMillis;
  private final long fetchIntervalMillis;
  private final String clientProvisionName;
  private final String database;
  private final String collection;
  /**
   * Filter and projection are JSON text, parsed into BSON documents at each poll; null means none.
   */
  private final String query;
  private final String projection;
  /**
   * Passed to AdapterUtils.ingressDslRelay with every ingested value.
   */
  private final Value relaySchema;

  public MongoDbIngressSettings(long firstFetchDelayMillis, long fetchIntervalMillis, String clientProvisionName,
                                String database, String collection, String query, String projection, Value relaySchema) {
    this.firstFetchDelayMillis = firstFetchDelayMillis;
    this.fetchIntervalMillis = fetchIntervalMillis;
    this.clientProvisionName = clientProvisionName;
    this.database = database;
    this.collection = collection;
    this.query = query;
    this.projection = projection;
    this.relaySchema = relaySchema;
  }

  public MongoDbIngressSettings() {
    // Defaults to a first poll after 2000 ms and a 120000 ms interval, with every string and the
    // schema left null.
    this(2000L, 120000L, null, null, null, null, null, null);
  }

  public long firstFetchDelayMillis() {
    return firstFetchDelayMillis;
  }

  public long fetchIntervalMillis() {
    return fetchIntervalMillis;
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

  public String query() {
    return query;
  }

  public String projection() {
    return projection;
  }

  public Value relaySchema() {
    return relaySchema;
  }

  public <T> Output<T> debug(Output<T> output) {
    // Prints the timing fields as firstFetchDelay and fetchInterval, without the Millis suffix;
    // the other fields print under their own names in declaration order.
    output = output.write("MongoDbIngressSettings").write('.').write("of").write('(').write(')')
        .write('.').write("firstFetchDelay").write('(').debug(firstFetchDelayMillis).write(')')
        .write('.').write("fetchInterval").write('(').debug(fetchIntervalMillis).write(')')
        .write('.').write("clientProvisionName").write('(').debug(clientProvisionName).write(')')
        .write('.').write("database").write('(').debug(database).write(')')
        .write('.').write("collection").write('(').debug(collection).write(')')
        .write('.').write("query").write('(').debug(query).write(')')
        .write('.').write("projection").write('(').debug(projection).write(')')
        .write('.').write("relaySchema").write('(').debug(relaySchema).write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  @Kind
  private static Form<MongoDbIngressSettings> form;

  private static final MongoDbIngressSettings DEFAULT = new MongoDbIngressSettings();

  public static Form<MongoDbIngressSettings> form() {
    // Built by reflection on the first call and cached for every later cast.
    if (form == null) {
      form = Form.forClass(MongoDbIngressSettings.class);
    }
    return form;
  }

  public static MongoDbIngressSettings defaultSettings() {
    return DEFAULT;
  }
}
