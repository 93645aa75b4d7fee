/*
 * Queries the configured collection on each poll and relays every returned document through the
 * relay schema, after converting it to a Swim value through its JSON form.
 */
package nstream.adapter.mongodb;

import com.mongodb.client.FindIterable;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.schedule.DeferrableException;

import org.bson.Document;

import swim.json.Json;
import swim.structure.Value;

/**
 * Agent patch that supports ingesting from a MongoDb database collection.
 */
public class MongoDbIngestingPatch extends MongoDbIngestingAgent {

  @Override
  protected FindIterable<Document> find() {
    // query and projection are JSON strings parsed again on every poll. A null one passes null, so
    // the find is unfiltered or unprojected, and malformed JSON throws inside the poll.
    return client.getDatabase(ingressSettings.database())
        .getCollection(ingressSettings.collection())
        .find()
        .filter(ingressSettings.query() == null ? null : Document.parse(ingressSettings.query()))
        .projection(ingressSettings.projection() == null ? null : Document.parse(ingressSettings.projection()));
  }

  @Override
  protected void ingest(Document document) throws DeferrableException {
    ingest(Json.parse(document.toJson()));
  }

  protected void ingest(Value structured) throws DeferrableException {
    AdapterUtils.ingressDslRelay(ingressSettings.relaySchema(), agentContext(), structured);
  }
}
