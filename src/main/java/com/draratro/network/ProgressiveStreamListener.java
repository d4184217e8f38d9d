package com.draratro.network;

import java.util.EventListener;

/**
 * An interface that extends EventListener for progressive stream notifications.
 */
public interface ProgressiveStreamListener extends EventListener {
  
  /**
   * Used to send a notification using the ProgressiveStreamEvent object.
   */
  public void progressiveStreamNotify(ProgressiveStreamEvent e);
  
}
