package com.draratro.io;

import com.draratro.system.CodeMessageResponse;
import com.draratro.system.Connectable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Used for defining the connectable behavior of a file.
 */
public class FileConnectable implements Connectable {

  /**
   * The input stream of this FileConnectable.
   */
  private FileInputStream inputStream;
  
  /**
   * The String first part of a CodeMessageResponse that is returned when an error occurs due to the fact the file does not exist.
   */
  public static final String MESSAGE_FILE_NOT_FOUND = "File not found.";
  
  /**
   * The String first part of a CodeMessageResponse that is returned when an error occurs due to the fact the file is not a file.
   */
  public static final String MESSAGE_NOT_A_FILE = "Not a file.";
  
  /**
   * Opens a new FileInputStream for the file found with path.
   * 
   * @return a CodeMessageResponse that either indicates the open Connectable operation was successful or that an error occurred.
   */
  public CodeMessageResponse openConnection(String path) {
    // A null path skips every step and still returns DEFAULT_CONNECTION_SUCCESS, so success does
    // not prove that a stream was opened.
    CodeMessageResponse response = DEFAULT_CONNECTION_SUCCESS;
    
    if (path != null) {
      try {
        File f = new File(path);
        // Both failure cases below return code 0. Calling exists() again in the message separates
        // an existing non-file, such as a directory, from a missing path.
        if (f.exists() && f.isFile()) {
          inputStream = new FileInputStream(f);
        } else {
          response = new CodeMessageResponse(
              0,
              new StringBuffer(f.exists() ? MESSAGE_NOT_A_FILE : MESSAGE_FILE_NOT_FOUND).append(": ").append(path).toString());
        }
      } catch (Exception e) {
        // Exceptions raised while opening, such as a denied read, are returned as a response
        // message instead of being thrown.
        response = new CodeMessageResponse(0, e.getMessage());
      }
    }
    
    return response;
  }
  
  /**
   * Closes the input stream of this FileConnectable.
   * 
   * @return a CodeMessageResponse that either indicates the close Connectable operation was successful or that an error occurred.
   */
  public CodeMessageResponse closeConnection() {
    CodeMessageResponse response = DEFAULT_CONNECTION_SUCCESS;
    
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (Exception e) {
        response = new CodeMessageResponse(0, e.getMessage());
      }
      // The field is cleared even when close() throws, so a second call does nothing and returns
      // success.
      inputStream = null;
    }
    
    return response;
  }
  
  /**
   * Gets the input stream associated with this FileConnectable.
   * 
   * @return the input stream for this Connectable as an InputStream.
   */
  public InputStream getInputStream() {
    return inputStream;
  }
  
  /**
   * Closes the input stream of this FileConnectable.
   * 
   * @return a CodeMessageResponse that either indicates the destroy Connectable operation was successful or that an error occurred.
   */
  public CodeMessageResponse destroyConnection() {
    // Destroying does no cleanup beyond closing the stream.
    return closeConnection();
  }
  
}
