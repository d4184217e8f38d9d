/*
 * Carries one code and one long value, with the sending manager as its source. What the value
 * means depends on the code: it is a clip index, a clip count or the flag 0 or 1.
 */
package com.draratro.network;

import java.util.EventObject;

/**
 * Used by ProgressiveStreamManager to send progressiveStreamNotify() function calls to its ProgressiveStreamListener.
 */
public class ProgressiveStreamEvent extends EventObject {
  
  /**
   * Used as the version identifier for this particular serializable type.
   */
  public static final long serialVersionUID = 1L;
  
  /**
   * Indicates a clip did not arrive; the value is its index.
   */
  public static final int NOTIFY_STREAM_INCOMPLETE = -2;
  
  /**
   * Indicates that a clip has been downloaded; the value is its index.
   */
  public static final int NOTIFY_STREAM_DOWNLOADED = 0;
  
  /**
   * Indicates whether the stream can be played; the value is ProgressivePlayerEvent.VALUE_TRUE or VALUE_FALSE.
   */
  public static final int NOTIFY_PLAYABLE = 1;
  
  /**
   * Indicates the whole stream has been downloaded; the value is the number of clips.
   */
  public static final int NOTIFY_STREAM_COMPLETE = 2;
  
  /**
   * The notification code.
   */
  private int notifyCode;
  
  /**
   * The notification value.
   */
  private long notifyValue;
  
  /**
   * Constructs a ProgressiveStreamEvent object with source, notifyCode and notifyValue.
   * 
   * @param source       the Object that initiated the send to the listener.
   * @param notifyCode   the notification code.
   * @param notifyValue  the notification value for the specified notifyCode.
   */
  public ProgressiveStreamEvent(Object source, int notifyCode, long notifyValue) {
    // EventObject rejects a null source with IllegalArgumentException, so every event needs a
    // sender.
    super(source);
    // The code is not checked; any int is kept.
    this.notifyCode = notifyCode;
    this.notifyValue = notifyValue;
  }
  
  /**
   * Returns the notify code of this ProgressiveStreamEvent.
   * 
   * @return the notification code as an int.
   */
  public int getNotifyCode() {
    return notifyCode;
  }
  
  /**
   * Returns the notify value of this ProgressiveStreamEvent.
   * 
   * @return the notification value as a long.
   */
  public long getNotifyValue() {
    // For NOTIFY_PLAYABLE, ProgressiveStreamManager sends 1 when the stream becomes playable and 0
    // when it is forced not playable.
    return notifyValue;
  }
  
}
