// Stand-in for a MongoDB server: the in-memory mongo-java-server, with the oplog on so that change
// streams work, on localhost. The port is the first argument, 27017 by default.
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoDbStandInServer {

  private MongoDbStandInServer() {

  }

  public static MongoServer start(int port) {
    final MemoryBackend backend = new MemoryBackend();
    backend.enableOplog();
    final MongoServer server = new MongoServer(backend);
    server.bind("localhost", port);
    return server;
  }

  public static void main(String[] args) throws InterruptedException {
    final MongoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
    System.out.println("MongoDB stand-in listening on " + server.getConnectionString());
    Thread.currentThread().join();
  }
}
