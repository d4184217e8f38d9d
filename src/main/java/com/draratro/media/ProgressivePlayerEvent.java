package com.draratro.media;

import java.util.EventObject;

/**
 * Used by instances of ProgressivePlayerListener as a means of sending progressivePlayerNotify() function calls.
 * 
 */
public class ProgressivePlayerEvent extends EventObject implements Runnable {
  
  /**
   * Used as the version identifier for this particular serializable type.
   */
  public static final long serialVersionUID = 5423872653337385151L;

  /**
   * Indicates a data error occurred that prevents the player from rendering the media.
   */
  public static final int NOTIFY_CRITICAL_DATA_STARVED = -5;
  
  /**
   * Indicates the player cannot start playback.
   */
  public static final int NOTIFY_NOT_PLAYABLE = -4;
  
  /**
   * Indicates the player has completed playback of the media stream before it finished downloading.
   */
  public static final int NOTIFY_DATA_STARVED = -3;
  
  /**
   * Indicates the data isn't complete for some reason; the whole media stream may not be downloaded.
   */
  public static final int NOTIFY_STREAM_INCOMPLETE = -2;
  
  /**
   * The default int for indicating an undefined notification exists.
   */
  public static final int NOTIFY_UNDEFINED = -1;
  
  /**
   * Indicates that a clip has been downloaded.
   */
  public static final int NOTIFY_STREAM_DOWNLOADED = 0;
  
  /**
   * Indicates the player can start playback.
   */
  public static final int NOTIFY_PLAYABLE = 1;
  
  /**
   * Indicates the player has completed playback of the media stream after downloading the entire stream of data.
   */
  public static final int NOTIFY_STREAM_COMPLETE = 2;
  
  /**
   * Indicates the player has completed playback of the current pseudo-stream.
   */
  public static final int NOTIFY_END_OF_MEDIA = 3;
  
  /**
   * An int value that represents the boolean value true.
   */
  public static final int VALUE_TRUE = 1;
  
  /**
   * An int value that represents the boolean value false.
   */
  public static final int VALUE_FALSE = 0;
  
  /**
   * The notification code.
   */
  private int notifyCode;
  
  /**
   * The caclulated notification value.
   */
  private long notifyValue;
  
  /**
   * The listener used for sending notifications.
   */
  private ProgressivePlayerListener listener;
  
  /**
   * Construct an ProgressivePlayerEvent object with source.
   * 
   * @param source The Object that initiated the send to the listener.
   */
  public ProgressivePlayerEvent(Object source) {
    // The event gets NOTIFY_UNDEFINED, value 0 and no listener, so run() delivers nothing.
    this(source, NOTIFY_UNDEFINED, 0);
  }
  
  /**
   * Constructs an ProgressivePlayerEvent object with source, notifyCode and notifyValue.
   * 
   * @param source the Object that initiated the send to the listener.
   * @param notifyCode  the notification code.
   * @param notifyValue the notification value for the specified notifyCode.
   */
  public ProgressivePlayerEvent(Object source, int notifyCode, long notifyValue) {
    // With no listener, run() does nothing. Events built this way must be passed to a listener
    // directly, as controllerUpdate does.
    this(source, notifyCode, notifyValue, null);
  }
  
  /**
   * Constructs an ProgressivePlayerEvent object with the provided notify code, notify value, and progressivePlayerNotify listener.
   * 
   * @param source      the Object that initiated the send to the listener.
   * @param notifyCode  the code that will be sent by the progressivePlayerNotify listener.
   * @param notifyValue the corresponding current notification value based on the specified notifyCode.
   * @param listener    the object that implements progressivePlayerNotify.
   */
  public ProgressivePlayerEvent(Object source, int notifyCode, long notifyValue, ProgressivePlayerListener listener) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(source);
    this.notifyCode = notifyCode;
    // The meaning of the value depends on the code. For NOTIFY_END_OF_MEDIA it is the total media
    // length, for NOTIFY_CRITICAL_DATA_STARVED the media time in nanoseconds, and for
    // NOTIFY_PLAYABLE the playing clip index times chunkLength.
    this.notifyValue = notifyValue;
    this.listener = listener;
  }
  
  /**
   * Returns the notify code of this ProgressivePlayerEvent.
   * 
   * @return the int that is the binary value represnting the player notification code.
   */
  public int getNotifyCode() {
    return notifyCode;
  }
  
  /**
   * Returns the notify value of this ProgressivePlayerEvent.
   * 
   * @return the long value of the current notification value based on the corresponding notification code.
   */
  public long getNotifyValue() {
    return notifyValue;
  }
  
  /**
   * Sends the ProgressivePlayerEvent to the listener.
   */
  public void run() {
    // The listener is cleared after the first run, so each event is delivered at most once, even
    // if run() is called again.
    if (listener != null) {
      listener.progressivePlayerNotify(this);
    }
    listener = null;
  }
  
}
