/*
 * Adapts HttpURLConnection to Connectable. openConnection sends the GET and keeps both the
 * connection and the body stream, getInputStream hands out that stream, and closeConnection closes
 * and forgets both. A failed open closes itself, so afterwards getInputStream returns null.
 */
package com.draratro.network;

import com.draratro.system.CodeMessageResponse;
import com.draratro.system.Connectable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Used for defining the connectable behavior of a URL fetched with an HTTP GET.
 */
public class HTTPConnectable implements Connectable {

  /**
   * The connection of this HTTPConnectable.
   */
  private HttpURLConnection connection;
  
  /**
   * The input stream of the response body.
   */
  private InputStream inputStream;
  
  /**
   * Sends a GET request for the url.
   * 
   * @return a CodeMessageResponse that indicates success when the server answers 200, or that an error occurred.
   */
  public CodeMessageResponse openConnection(String url) {
    // The shared success constant is returned as is; every failure is a new response with code 0.
    CodeMessageResponse response = DEFAULT_CONNECTION_SUCCESS;
    
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      // getResponseCode sends the request. Only 200 counts, so a 404 gives a message like "404 Not
      // Found: " followed by the url.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        inputStream = connection.getInputStream();
      } else {
        response = new CodeMessageResponse(
            0,
            new StringBuffer().append(connection.getResponseCode()).append(' ').append(connection.getResponseMessage()).append(": ").append(url).toString());
        closeConnection();
      }
    } catch (Exception e) {
      // Covers a malformed url and I/O failures; the message is whatever the exception carries,
      // which may be null.
      response = new CodeMessageResponse(0, e.getMessage());
      closeConnection();
    }
    
    return response;
  }
  
  /**
   * Closes the input stream and the connection of this HTTPConnectable.
   * 
   * @return a CodeMessageResponse that either indicates the close Connectable operation was successful or that an error occurred.
   */
  public CodeMessageResponse closeConnection() {
    CodeMessageResponse response = DEFAULT_CONNECTION_SUCCESS;
    
    try {
      // A failing close is reported, but the disconnect and the reset below still run.
      if (inputStream != null) {
        inputStream.close();
      }
    } catch (Exception e) {
      response = new CodeMessageResponse(0, e.getMessage());
    }
    if (connection != null) {
      connection.disconnect();
    }
    // With both fields null, a second close does nothing and returns success.
    inputStream = null;
    connection = null;
    
    return response;
  }
  
  /**
   * Gets the input stream of the response body.
   * 
   * @return the input stream for this Connectable as an InputStream.
   */
  public InputStream getInputStream() {
    return inputStream;
  }
  
  /**
   * Closes the input stream and the connection of this HTTPConnectable.
   * 
   * @return a CodeMessageResponse that either indicates the destroy Connectable operation was successful or that an error occurred.
   */
  public CodeMessageResponse destroyConnection() {
    return closeConnection();
  }
  
}
