/*
 * log() either queues a d item in a or passes the text straight to the subclass's handleLog. A
 * subclass empties the queue in flushBuffer through removeBufferedLogItem, and destroy() flushes
 * before calling handleDestroy. log and the mode switch share the logger's lock.
 */
package com.draratro.util;

import java.util.Vector;

/**
 * The base of the loggers, which either handles each log at once or buffers the logs until flushBuffer() is called.
 */
public abstract class Logger {

  /**
   * The buffered log items.
   */
  protected Vector<d> a = new Vector<d>();
  
  /**
   * Indicates whether the logs are buffered.
   */
  private boolean bufferLogs;
  
  /**
   * States whether the logs are buffered.
   * 
   * @return a boolean value indicating whether the logs are buffered.
   */
  public synchronized boolean isBufferLogs() {
    return bufferLogs;
  }
  
  /**
   * Sets whether the logs are buffered until flushBuffer() is called, or handled at once.
   * 
   * @param bufferLogs  true to buffer the logs.
   */
  public synchronized void setBufferLogs(boolean bufferLogs) {
    // Turning buffering off does not flush; items already queued wait for flushBuffer or destroy.
    this.bufferLogs = bufferLogs;
  }
  
  /**
   * Logs the specified string.
   * 
   * @param log  the string to log.
   */
  public synchronized void log(String log) {
    if (bufferLogs) {
      a.add(new d(log));
    } else {
      // handleLog runs while holding the logger's lock, so calls made through log() never overlap.
      handleLog(log);
    }
  }
  
  /**
   * Logs the specified strings.
   * 
   * @param logs  the strings to log.
   */
  public synchronized void log(String[] logs) {
    if (bufferLogs) {
      a.add(new d(logs));
    } else {
      handleLog(logs);
    }
  }
  
  /**
   * Removes the buffered log item at the specified position.
   * 
   * @param index  the position of the log item.
   * 
   * @return a clone of the removed log item.
   * 
   * @exception CloneNotSupportedException if the log item cannot be cloned.
   */
  protected d removeBufferedLogItem(int index) throws CloneNotSupportedException {
    // Vector.remove throws ArrayIndexOutOfBoundsException for a bad index. The clone is shallow,
    // so it shares the strings array.
    return a.remove(index).clone();
  }
  
  /**
   * Flushes the buffered logs, then releases the logger.
   */
  public void destroy() {
    try {
      // Flush failures are swallowed so that handleDestroy always runs; any items not yet written
      // are then lost.
      flushBuffer();
    } catch (Exception e) {
    }
    handleDestroy();
  }
  
  /**
   * Writes the buffered logs.
   * 
   * @exception CloneNotSupportedException if a d object in the buffered log cannot be cloned.
   */
  public abstract void flushBuffer() throws CloneNotSupportedException;
  
  /**
   * Handles the specified string.
   */
  public abstract void handleLog(String log);
  
  /**
   * Handles the specified strings.
   */
  public abstract void handleLog(String[] logs);
  
  /**
   * Releases the logger.
   */
  public abstract void handleDestroy();
  
}
