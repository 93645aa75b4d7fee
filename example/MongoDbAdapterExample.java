// The start: does the agent host's part for the three agents, configured by a JSON file, and
// publishes each JSON line of standard input as a document.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import nstream.adapter.common.provision.ProvisionLoader;
import nstream.adapter.mongodb.ClientProvision;
import nstream.adapter.mongodb.MongoDbChangeStreamIngestingPatch;
import nstream.adapter.mongodb.MongoDbIngestingPatch;
import nstream.adapter.mongodb.MongoDbPublishingAgent;

import org.bson.Document;

import swim.api.agent.AbstractAgent;
import swim.api.agent.AgentContext;
import swim.json.Json;
import swim.structure.Value;

public final class MongoDbAdapterExample {

  /**
   * publish is called by main for each input line, after start has already run this agent's
   * didStart.
   */
  static final class Publisher extends MongoDbPublishingAgent {
    void publish(Document document) {
      client.getDatabase(egressSettings.database()).getCollection(egressSettings.collection()).insertOne(document);
    }
  }

  private MongoDbAdapterExample() {

  }

  public static void main(String[] args) throws IOException {
    // The config path is the first argument, or example/example.json if there is none. The file's
    // top-level keys hold the connection string and one props section per agent.
    final Value conf = Json.parse(Files.readString(Path.of(args.length > 0 ? args[0] : "example/example.json")));
    final Properties properties = new Properties();
    properties.setProperty("connectionString", conf.get("connectionString").stringValue());
    final ClientProvision provision = new ClientProvision();
    // The provision is registered under mongoClientProvision before any agent starts; the test
    // configurations give the same name as clientProvisionName.
    ProvisionLoader.loadProvision("mongoClientProvision", provision, properties);

    final Publisher publisher = new Publisher();
    // If a section is missing, start fails when it reads that section's nodeUri.
    start(new MongoDbIngestingPatch(), conf.get("polling"));
    start(new MongoDbChangeStreamIngestingPatch(), conf.get("changeStream"));
    start(publisher, conf.get("publishing"));

    final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    // Reads until end of input and skips blank lines. Every other line must be one JSON document,
    // since Document.parse throws on anything else and that ends main.
    for (String line = input.readLine(); line != null; line = input.readLine()) {
      if (!line.isBlank()) {
        publisher.publish(Document.parse(line));
      }
    }
    // The publisher is stopped before the shared client provision is unloaded.
    publisher.willStop();
    provision.unload();
  }

  /**
   * Gives the agent a context whose node URI is the section's nodeUri and whose props are the
   * whole section, then calls didStart, as the host would.
   */
  private static void start(AbstractAgent agent, Value props) {
    agent.setAgentContext(new AgentContext(props.get("nodeUri").stringValue(), props));
    agent.didStart();
  }
}
