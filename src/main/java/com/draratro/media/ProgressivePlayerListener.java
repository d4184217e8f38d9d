package com.draratro.media;

import java.util.EventListener;

/**
 * An interface that extends EventListener for progressive player notifications.
 * 
 */
public interface ProgressivePlayerListener extends EventListener {
  
  /**
   * Used to send a notification using the ProgressivePlayerEvent object.
   */
  public void progressivePlayerNotify(ProgressivePlayerEvent e);
  
}
