package com.draratro.system;

import java.io.InputStream;

/**
 * Used for defining the behavior of a source that is opened by a path and read through an input stream.
 */
public interface Connectable {

  /**
   * The CodeMessageResponse returned when a Connectable operation was successful.
   */
  public static final CodeMessageResponse DEFAULT_CONNECTION_SUCCESS = new CodeMessageResponse(1, "Success.");
  
  /**
   * Opens a connection to the source found with path.
   * 
   * @return a CodeMessageResponse that either indicates the open Connectable operation was successful or that an error occurred.
   */
  public CodeMessageResponse openConnection(String path);
  
  /**
   * Closes the connection.
   * 
   * @return a CodeMessageResponse that either indicates the close Connectable operation was successful or that an error occurred.
   */
  public CodeMessageResponse closeConnection();
  
  /**
   * Gets the input stream of the open connection.
   * 
   * @return the input stream for this Connectable as an InputStream.
   */
  public InputStream getInputStream();
  
  /**
   * Closes the connection and releases what it holds.
   * 
   * @return a CodeMessageResponse that either indicates the destroy Connectable operation was successful or that an error occurred.
   */
  public CodeMessageResponse destroyConnection();
  
}
