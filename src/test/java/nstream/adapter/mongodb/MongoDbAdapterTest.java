/*
 * Runs the MongoDB agents against an in-memory server, with one client provision loaded for all
 * tests. Each test gives an agent a context whose command method records "node lane body" strings
 * instead of sending them, calls didStart, then uses await to poll until enough commands or
 * failures appear. commands and failures are fields of each test instance, while the server, the
 * provision and database db are shared, so each test uses its own collection name.
 */
package nstream.adapter.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import de.bwaldvogel.mongo.MongoServer;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import nstream.adapter.common.provision.ProvisionLoader;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.MongoDbStandInServer;

import swim.api.agent.AbstractAgent;
import swim.api.agent.AgentContext;
import swim.json.Json;
import swim.structure.Value;

class MongoDbAdapterTest {

  static MongoServer server;
  static final ClientProvision provision = new ClientProvision();
  /**
   * These lists are thread-safe because agents append from timer and worker threads while the test
   * thread reads.
   */
  final List<String> commands = new CopyOnWriteArrayList<>();
  final List<Throwable> failures = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void startServer() {
    // Port 0 lets the system pick a free port, which the connection string then reads back.
    server = MongoDbStandInServer.start(0);
    final Properties properties = new Properties();
    properties.setProperty("connectionString", "mongodb://localhost:" + server.getLocalAddress().getPort());
    // The provision is registered under the name that ingressConf passes as clientProvisionName.
    ProvisionLoader.loadProvision("mongoClientProvision", provision, properties);
  }

  @AfterAll
  static void stopServer() {
    provision.unload();
    server.shutdownNow();
  }

  MongoCollection<Document> collection(String name) {
    return provision.value().getDatabase("db").getCollection(name);
  }

  <A extends AbstractAgent> A start(A agent, String props) {
    // Every agent gets node /agent. The overridden command turns relays into strings the test can
    // compare.
    agent.setAgentContext(new AgentContext("/agent", Json.parse(props)) {
      @Override
      public void command(String nodeUri, String laneUri, Value body) {
        commands.add(nodeUri + " " + laneUri + " " + body);
      }
    });
    agent.didStart();
    return agent;
  }

  /**
   * Wraps the given fields into mongoDbIngressConf with a 50 ms first fetch and a 200 ms interval,
   * so a second fetch follows about 200 ms after the first one ends.
   */
  static String ingressConf(String fields) {
    return "{\"mongoDbIngressConf\": {\"firstFetchDelayMillis\": 50, \"fetchIntervalMillis\": 200,"
        + " \"clientProvisionName\": \"mongoClientProvision\", \"database\": \"db\", " + fields + "}}";
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls at most 100 times, 50 ms apart, which is about 5 s, then asserts once more so that a
    // timeout fails the test.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  @Test
  void pollRelaysMatchingProjectedDocumentsOnEachFetch() throws InterruptedException {
    collection("poll").insertMany(List.of(new Document("_id", 1).append("name", "a").append("qty", 7),
        new Document("_id", 2).append("name", "b").append("qty", 1),
        new Document("_id", 3).append("name", "c").append("qty", 9)));
    // Only _id 1 and 3 have qty above 5, and the projection keeps name plus _id, so each fetch
    // relays two documents and four commands mean two fetches.
    final MongoDbIngestingPatch agent = start(new MongoDbIngestingPatch(), ingressConf("\"collection\": \"poll\","
        + " \"query\": \"{\\\"qty\\\": {\\\"$gt\\\": 5}}\", \"projection\": \"{\\\"name\\\": 1}\","
        + " \"relaySchema\": {\"nodeUri\": \"/orders\", \"laneUri\": \"big\"}"));
    await(() -> commands.size() >= 4);
    // Stops further fetches; any command past the fourth is ignored by the subList checks.
    agent.cancel();
    final List<String> once = List.of("/orders big {\"_id\":1,\"name\":\"a\"}", "/orders big {\"_id\":3,\"name\":\"c\"}");
    assertEquals(once, commands.subList(0, 2));
    // Both fetches relay the same pair, so each fetch reads every matching document again, not
    // only new ones.
    assertEquals(once, commands.subList(2, 4));
  }

  @Test
  void changeStreamRelaysEventsUntilCancelled() throws InterruptedException {
    final MongoDbChangeStreamIngestingPatch agent = start(new MongoDbChangeStreamIngestingPatch() {
      @Override
      public void didFail(Throwable error) {
        failures.add(error);
      }
    }, ingressConf("\"collection\": \"changes\", \"relaySchema\": {\"nodeUri\": \"/n\", \"laneUri\": \"l\"}"));
    // Waits until the agent's cursor field is set before changing the collection, so the changes
    // below come after it.
    await(() -> agent.cursor != null);
    collection("changes").insertOne(new Document("_id", 1).append("qty", 7));
    collection("changes").deleteOne(Filters.eq("_id", 1));
    await(() -> commands.size() >= 2);
    // The insert relays the key, the full document as value and a null old. The delete relays the
    // same key with a null value, since a delete event carries no document.
    assertEquals(List.of("/n l {\"key\":{\"_id\":1},\"value\":{\"_id\":1,\"qty\":7},\"old\":null}",
        "/n l {\"key\":{\"_id\":1},\"value\":null,\"old\":null}"), commands);
    agent.cancel();
    // Cancelling the open stream should end in exactly one didFail call, which the overridden
    // didFail records.
    await(() -> failures.size() == 1);
  }

  @Test
  void failedRelayCancelsAndReportsIngestFailure() throws InterruptedException {
    // This configuration has no relaySchema, so relaying the one document fails inside ingest.
    collection("failing").insertOne(new Document("_id", 1));
    start(new MongoDbIngestingPatch() {
      @Override
      public void didFail(Throwable error) {
        failures.add(error);
      }
    }, ingressConf("\"collection\": \"failing\""));
    await(() -> failures.size() == 1);
    // Waits through two more 200 ms intervals: if polling were still running, a further fetch
    // would add a second failure.
    Thread.sleep(500);
    assertEquals(1, failures.size());
    // The message shows the document in Document's JSON form, with a space after the colon, unlike
    // the compact form used in commands.
    assertTrue(failures.get(0).getMessage().contains("{\"_id\": 1} triggered fatal exception"));
    assertEquals(List.of(), commands);
  }

  @Test
  void publisherWritesThroughProvisionedClient() {
    // publish is declared only in this anonymous class, so var, which keeps the anonymous type, is
    // what lets the call below compile.
    final var agent = start(new MongoDbPublishingAgent() {
      void publish(Document document) {
        client.getDatabase(egressSettings.database()).getCollection(egressSettings.collection()).insertOne(document);
      }
    }, "{\"mongoDbEgressConf\": {\"database\": \"db\", \"collection\": \"published\"}}");
    agent.publish(new Document("_id", 1).append("name", "a"));
    // Reading the document back through the provision's client confirms the insert reached the
    // server.
    assertEquals(new Document("_id", 1).append("name", "a"), collection("published").find().first());
  }

  @Test
  void provisionRefusesMissingOrEmptyConnectionString() {
    final Properties properties = new Properties();
    // A missing and an empty connection string both throw IllegalArgumentException. Since load
    // throws first, neither provision is registered under p.
    assertThrows(IllegalArgumentException.class, () -> ProvisionLoader.loadProvision("p", new ClientProvision(), properties));
    properties.setProperty("connectionString", "");
    assertThrows(IllegalArgumentException.class, () -> ProvisionLoader.loadProvision("p", new ClientProvision(), properties));
  }

  @Test
  void settingsTakeNamedFieldsAndKeepDefaults() {
    final MongoDbIngestingPatch agent = new MongoDbIngestingPatch();
    final MongoDbIngressSettings settings = agent.parseIngressSettings(
        Json.parse("{\"clientProvisionName\": \"p\", \"database\": \"db\", \"relaySchema\": {\"nodeUri\": \"/n\"}}"));
    // Absent fields fall back to defaults: 2000 ms first delay, 120000 ms interval, and null
    // collection, query and projection. relaySchema keeps the record as given.
    assertEquals("MongoDbIngressSettings.of().firstFetchDelay(2000).fetchInterval(120000).clientProvisionName(\"p\")"
        + ".database(\"db\").collection(null).query(null).projection(null).relaySchema({\"nodeUri\":\"/n\"})", settings.toString());
    // A non-record input returns the shared default instance itself, which assertSame checks by
    // identity.
    assertSame(MongoDbIngressSettings.defaultSettings(), agent.parseIngressSettings(Value.extant()));
  }
}
