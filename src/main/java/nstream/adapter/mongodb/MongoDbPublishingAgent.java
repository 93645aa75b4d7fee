/*
 * Readies a publisher to write documents to MongoDB. On start it loads the mongoDbEgressConf
 * settings, falling back to defaults when they do not cast, and takes the shared client from the
 * named provision.
 */
package nstream.adapter.mongodb;

import com.mongodb.client.MongoClient;

import nstream.adapter.common.egress.PublisherAgent;
import nstream.adapter.common.provision.ProvisionLoader;

import org.bson.Document;

import swim.structure.Value;

/**
 * Agent that supports publishing to a MongoDb database collection.
 *
 */
public abstract class MongoDbPublishingAgent extends PublisherAgent<MongoDbEgressSettings, Document> {

  protected MongoClient client;

  protected void assignClient(MongoClient client) {
    this.client = client;
  }

  @Override
  protected MongoDbEgressSettings parseEgressSettings(Value prop) {
    final MongoDbEgressSettings settings = MongoDbEgressSettings.form().cast(prop);
    return settings == null ? MongoDbEgressSettings.defaultSettings() : settings;
  }

  protected void stagePublication() {
    loadSettings("mongoDbEgressConf");
    // The client comes from the provision and is not closed by this agent; willStop only logs.
    assignClient(ProvisionLoader.<MongoClient>getProvision(egressSettings.clientProvisionName()).value());
    info(nodeUri() + ": successfully assigned client for publication");
  }

  public void didStart() {
    info(nodeUri() + ": didStart");
    // Staging runs inline, so the settings and client are in place before didStart returns.
    stagePublication();
  }

  public void willStop() {
    info(nodeUri() + ": willStop");
  }
}
