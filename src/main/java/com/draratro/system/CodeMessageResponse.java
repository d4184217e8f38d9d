/*
 * Pairs an int code with a message and has no setters, so a response never changes after
 * construction.
 */
package com.draratro.system;

/**
 * A response made of a code and a message, returned by the operations of a Connectable.
 */
public class CodeMessageResponse {

  /**
   * The code of the response; 0 indicates a failure.
   */
  private int code;
  
  /**
   * The message of the response.
   */
  private String message;
  
  /**
   * Constructs a CodeMessageResponse with the provided code and message.
   * 
   * @param code     the code of the response.
   * @param message  the message of the response.
   */
  public CodeMessageResponse(int code, String message) {
    this.code = code;
    this.message = message;
  }
  
  /**
   * Gets the code of this CodeMessageResponse.
   * 
   * @return the code as an int.
   */
  public int getCode() {
    // There is no equals override, so callers compare codes: 1 in
    // Connectable.DEFAULT_CONNECTION_SUCCESS, and 0 for the failures built by HTTPConnectable.
    return code;
  }
  
  /**
   * Gets the message of this CodeMessageResponse.
   * 
   * @return the message as a String.
   */
  public String getMessage() {
    return message;
  }
  
}
