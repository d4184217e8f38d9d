/*
 * Wraps one string, or an array of strings, for the Logger queue: a() counts them, b() gives the
 * first and c() gives the whole array.
 */
package com.draratro.util;

/**
 * One buffered log item of a Logger, holding one or more strings.
 */
public class d implements Cloneable {

  /**
   * The strings of this log item.
   */
  private String[] logs;
  
  /**
   * Constructs a log item holding one string.
   * 
   * @param log  the string of the log item.
   */
  public d(String log) {
    this(new String[] {log});
  }
  
  /**
   * Constructs a log item holding the provided strings.
   * 
   * @param logs  the strings of the log item.
   */
  public d(String[] logs) {
    // The array is kept as given, not copied, so later changes by the caller show in the item.
    this.logs = logs;
  }
  
  /**
   * Gets the number of strings held by this log item.
   * 
   * @return the number of strings, 0 for a null array.
   */
  public int a() {
    // A null array counts as 0, so b() returns null instead of throwing.
    return logs != null ? logs.length : 0;
  }
  
  /**
   * Gets the single string of this log item.
   * 
   * @return the first string, or null if there is none.
   */
  public String b() {
    return a() > 0 ? logs[0] : null;
  }
  
  /**
   * Gets the strings of this log item.
   * 
   * @return the strings as a String array.
   */
  public String[] c() {
    return logs;
  }
  
  /**
   * Clones this log item.
   * 
   * @return the clone of this log item.
   * 
   * @exception CloneNotSupportedException if the log item cannot be cloned.
   */
  public d clone() throws CloneNotSupportedException {
    // Object.clone copies only the reference, so the clone shares the same logs array.
    return (d) super.clone();
  }
  
}
