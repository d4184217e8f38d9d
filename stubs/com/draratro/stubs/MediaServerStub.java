package com.draratro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the media server: serves the files of one folder over HTTP on 127.0.0.1, and 404 for a
 * file it does not have.
 */
public class MediaServerStub implements HttpHandler {

  private final File folder;
  private final HttpServer server;
  
  /**
   * Starts serving the folder on a free port of 127.0.0.1.
   */
  public MediaServerStub(File folder) throws Exception {
    this.folder = folder;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this);
    server.start();
  }
  
  /**
   * Gets the URL of the folder, ending with a slash.
   */
  public String getURL() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }
  
  /**
   * Stops serving.
   */
  public void stop() {
    server.stop(0);
  }
  
  public void handle(HttpExchange exchange) {
    try {
      File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
      if (file.isFile()) {
        byte[] result = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, result.length);
        OutputStream out = exchange.getResponseBody();
        out.write(result);
        out.close();
      } else {
        exchange.sendResponseHeaders(404, -1);
      }
    } catch (Exception e) {
    }
    exchange.close();
  }
  
}
