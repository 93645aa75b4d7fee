/*
 * Watches the collection named in the settings and relays each change event, as a key/value/old
 * record, through the configured relay schema.
 */
package nstream.adapter.mongodb;

import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.schedule.DeferrableException;

import org.bson.Document;

import swim.structure.Value;

/**
 * Agent patch that supports ingesting from a MongoDb database collection using a change stream.
 */
public class MongoDbChangeStreamIngestingPatch extends MongoDbChangeStreamIngestingAgent {

  @Override
  protected ChangeStreamIterable<Document> changeStream() {
    // watch() is called with no pipeline, so every change event on the collection is delivered
    // unfiltered.
    return client.getDatabase(ingressSettings.database())
        .getCollection(ingressSettings.collection())
        .watch();
  }

  @Override
  public void ingest(ChangeStreamDocument<Document> document) throws DeferrableException {
    ingest(MongoDbAdapterUtils.structureChangeDocument(document));
  }

  /**
   * Missing key or document parts arrive here as extant slots, as MongoDbAdapterUtils produces
   * them.
   */
  protected void ingest(Value structured) throws DeferrableException {
    AdapterUtils.ingressDslRelay(ingressSettings.relaySchema(), agentContext(), structured);
  }
}
