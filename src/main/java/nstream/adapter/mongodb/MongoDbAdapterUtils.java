/*
 * Converts MongoDB BSON documents and change events into Swim structure values by rendering each
 * one as JSON and parsing that text back.
 */
package nstream.adapter.mongodb;

import com.mongodb.client.model.changestream.ChangeStreamDocument;

import org.bson.BsonDocument;
import org.bson.Document;

import swim.json.Json;
import swim.structure.Record;
import swim.structure.Value;

public final class MongoDbAdapterUtils {

  private MongoDbAdapterUtils() {

  }

  public static Value structureKey(BsonDocument key) {
    // A null key becomes Value.extant(), so the slot built from it is present but empty rather
    // than null.
    return key == null ? Value.extant() : Json.parse(key.toJson());
  }

  public static Value structureDocument(Document document) {
    return document == null ? Value.extant() : Json.parse(document.toJson());
  }

  /**
   * Builds a three-slot record with key, value and old. For example, a delete event usually has no
   * full document, so its value slot is extant.
   */
  public static Value structureChangeDocument(ChangeStreamDocument<Document> document) {
    return Record.create(3)
        .slot("key", structureKey(document.getDocumentKey()))
        .slot("value", structureDocument(document.getFullDocument()))
        .slot("old", structureDocument(document.getFullDocumentBeforeChange()));
  }

}
