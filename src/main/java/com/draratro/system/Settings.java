/*
 * Keeps two process-wide buffer sizes in static fields, each 0 until set. Every accessor locks the
 * Settings class, so a value set on one thread is seen by the next get on another.
 */
package com.draratro.system;

/**
 * Holds the settings of the library.
 */
public class Settings {

  /**
   * The buffer size of HD streams, in clips.
   */
  private static int bufferSizeHD;
  
  /**
   * The buffer size of SD streams, in clips.
   */
  private static int bufferSizeSD;
  
  /**
   * Gets the buffer size of HD streams.
   * 
   * @return the buffer size as an int.
   */
  public static synchronized int getBufferSizeHD() {
    return bufferSizeHD;
  }
  
  /**
   * Sets the buffer size of HD streams.
   * 
   * @param size  the buffer size.
   */
  public static synchronized void setBufferSizeHD(int size) {
    // Any int is stored, including 0 or a negative size.
    bufferSizeHD = size;
  }
  
  /**
   * Gets the buffer size of SD streams.
   * 
   * @return the buffer size as an int.
   */
  public static synchronized int getBufferSizeSD() {
    return bufferSizeSD;
  }
  
  /**
   * Sets the buffer size of SD streams.
   * 
   * @param size  the buffer size.
   */
  public static synchronized void setBufferSizeSD(int size) {
    bufferSizeSD = size;
  }
  
}
