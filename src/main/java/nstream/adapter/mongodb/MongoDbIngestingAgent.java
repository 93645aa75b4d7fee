/*
 * Polls a MongoDB collection on a timer. Staging loads the mongoDbIngressConf settings, fetches
 * the shared client by provision name and schedules fetchAndIngest. Each poll runs the subclass
 * query and passes every returned document to ingestion. Each poll rereads the whole result set,
 * so a document that still matches is ingested again on every pass.
 */
package nstream.adapter.mongodb;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCursor;

import nstream.adapter.common.ingress.IngestorMetricsAgent;
import nstream.adapter.common.provision.ProvisionLoader;

import org.bson.Document;

import swim.concurrent.TimerRef;
import swim.structure.Value;

/**
 * Agent that supports ingesting from a MongoDb database collection.
 *
 */
public abstract class MongoDbIngestingAgent
  extends IngestorMetricsAgent<MongoDbIngressSettings, Document> {

  protected MongoClient client;
  protected TimerRef pollTimer;

  protected void assignClient(MongoClient client) {
    this.client = client;
  }

  protected void fetchAndIngest() {
    // try-with-resources closes the cursor after each poll, even when ingestion throws.
    try (MongoCursor<Document> cursor = find().cursor()) {
      while (cursor.hasNext()) {
        ingestOrCancel(cursor.next());
      }
    }
  }

  protected abstract FindIterable<Document> find();

  protected void cancel() {
    if (pollTimer != null) {
      pollTimer.cancel();
    }
  }

  @Override
  public void didFailIngest(Document document, Exception cause) {
    // The failing document is rendered as JSON in the failure message.
    didFail(new RuntimeException(nodeUri() + ": " + document.toJson() + " triggered fatal exception; stopping", cause));
  }

  @Override
  protected MongoDbIngressSettings parseIngressSettings(Value prop) {
    final MongoDbIngressSettings settings = MongoDbIngressSettings.form().cast(prop);
    return settings == null ? MongoDbIngressSettings.defaultSettings() : settings;
  }

  protected void stageReception() {
    loadSettings("mongoDbIngressConf");
    assignClient(ProvisionLoader.<MongoClient>getProvision(ingressSettings.clientProvisionName()).value());

    // With default settings the first poll runs 2000 ms after staging, then every 120000 ms (two
    // minutes).
    pollTimer = scheduleWithFixedDelay(() -> pollTimer, ingressSettings.firstFetchDelayMillis(),
        ingressSettings.fetchIntervalMillis(), this::fetchAndIngest);
  }
}
