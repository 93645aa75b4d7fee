/*
 * Reads a MongoDB change stream in a blocking loop and feeds each event to ingestion. didStart
 * hands staging to execute. Staging loads the mongoDbIngressConf settings, fetches the shared
 * client by provision name, opens the cursor and runs the staged callback, then pulls events until
 * something throws. Any such exception, including one raised after cancel closes the cursor, ends
 * reading and is reported through didFail.
 */
package nstream.adapter.mongodb;

import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import nstream.adapter.common.ingress.IngestorMetricsAgent;
import nstream.adapter.common.provision.ProvisionLoader;

import org.bson.Document;

import swim.structure.Value;

/**
 * Agent that supports ingesting from a MongoDb database collection using a change stream.
 *
 */
public abstract class MongoDbChangeStreamIngestingAgent
  extends IngestorMetricsAgent<MongoDbIngressSettings, ChangeStreamDocument<Document>> {

  protected MongoClient client;
  /**
   * Cursor over the change stream; closing it via {@link #cancel()} ends the reading loop.
   */
  protected volatile MongoCursor<ChangeStreamDocument<Document>> cursor;

  protected void assignClient(MongoClient client) {
    this.client = client;
  }

  protected void subscribe(Runnable didSubscribe) {
    try {
      // didSubscribe runs only once the cursor is open, so the success log never precedes a failed
      // watch.
      this.cursor = changeStream().cursor();
      didSubscribe.run();
      // The loop has no exit condition. next() blocks until an event arrives, and only an
      // exception from it or from ingestion ends the loop.
      while (true) {
        ingestOrCancel(cursor.next());
      }
    } catch (Exception ex) {
      didFail(new RuntimeException(nodeUri() + ": exception reading from cursor; stopping", ex));
    }
  }

  protected abstract ChangeStreamIterable<Document> changeStream();

  protected void cancel() {
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
  }

  @Override
  protected void didFailIngest(ChangeStreamDocument<Document> document, Exception cause) {
    didFail(new RuntimeException(nodeUri() + ": " + document + " triggered fatal exception; stopping ", cause));
  }

  @Override
  protected MongoDbIngressSettings parseIngressSettings(Value prop) {
    final MongoDbIngressSettings settings = MongoDbIngressSettings.form().cast(prop);
    return settings == null ? MongoDbIngressSettings.defaultSettings() : settings;
  }

  @Override
  protected void didStageReception() {
    super.didStageReception();
    info(nodeUri() + ": successfully staged change stream for reception");
  }

  protected void stageReception() {
    loadSettings("mongoDbIngressConf");
    // Settings must load first because the provision name is read from ingressSettings.
    assignClient(ProvisionLoader.<MongoClient>getProvision(ingressSettings.clientProvisionName()).value());
    subscribe(this::didStageReception);
  }

  public void didStart() {
    info(nodeUri() + ": didStart");
    // Staging goes through execute because it does not return while the stream is healthy, and
    // running it inline would block didStart.
    execute(this::stageReception);
  }
}
