package com.draratro.media;

import com.draratro.network.HTTPConnectable;
import com.draratro.network.ProgressiveStreamEvent;
import com.draratro.network.ProgressiveStreamListener;
import com.draratro.network.ProgressiveStreamManager;
import com.draratro.network.ProgressiveStreamRequest;
import com.draratro.system.Settings;

import java.io.File;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataStarvedEvent;
import javax.media.EndOfMediaEvent;
import javax.media.Player;

/**
 * The functions in this class are used to monitor and process playback of a progressively downloaded stream.
 */
public class ProgressivePlayerManager implements ProgressiveStreamListener, Runnable, ControllerListener {
  
  /**
   * The default file name prefix for clips.
   */
  private static final String DEFAULT_CLIP_PREFIX = "07";
  
  /**
   * Used to denote MTS clip files.
   */
  private static final String DEFAULT_CLIP_EXTENSION = ".mts";
  
  /**
   * The number of slots left unprepared in circular buffers of five or more slots;
   * also the length of the clip prefix taken from the base clip name.
   */
  private static final int MIN_CIRCULAR_SLOTS = 2;
  
  /**
   * The number of significant digits in the filename.
   */
  private static final int CLIP_NUMBER_DIGITS = 3;
  
  /**
   * The time in milliseconds the monitor thread sleeps between checks.
   */
  public static final int WAIT_TIME = 250;
  
  /**
   * The minimum interval in milliseconds between end-of-media notifications.
   */
  private static long notifyIntervalMillis = 1500;
  
  /**
   * The progressive stream manager that starts the download and begins the process to display it on screen.
   */
  private ProgressiveStreamManager streamManager;
  
  /**
   * The object implementing the ProgressivePlayerListener methods.
   */
  private ProgressivePlayerListener listener;
  
  /**
   * The thread monitoring the playback progress.
   */
  private Thread monitorThread;
  
  /**
   * The object containing the player running the progressive video.
   */
  private Player monitoredPlayer;
  
  /**
   * The circular buffer of clip files used for a cycle stream playlist.
   */
  private CircularFileBuffer circularFileBuffer;
  
  /**
   * The integer representing the current position within circularFileBuffer.
   */
  private int currentIndex;
  
  /**
   * The system time in milliseconds after which the next end-of-media notification may be sent.
   */
  private long nextNotifyTime;
  
  /**
   * The boolean to flag whether or not to stop playing progressive stream.
   */
  private boolean quit;
  
  /**
   * Indicates whether the stream is played through the circular file buffer.
   */
  private boolean isInterleavedStream;
  
  /**
   * The highest downloaded clip index prepared so far.
   */
  private int maxPreparedIndex;
  
  /**
   * The delay in milliseconds of the playable notification sent after critical data starvation.
   */
  public static final long DELAY_THESHOLD_TIME = 5000;
  
  /**
   * The amount of time in milliseconds for the player threshold before NOTIFY_CRITICAL_DATA_STARVED is sent.
   */
  public static final long CRITICLE_DATA_STAVED_THESHOLD_TIME = 3000;
  
  /**
   * Indicates whether critical data starvation has been detected.
   */
  private boolean criticalDataStaved;
  
  /**
   * Constructs a ProgressivePlayerManager with null as a ProgressiveStreamManager object.
   */
  public ProgressivePlayerManager() {
    this(null);
  }
  
  /**
   * Constructs a ProgressivePlayerManager with a specified ProgressiveStreamManager object.
   * 
   * @param manager  the ProgressiveStreamManager object to buffer the progressive stream to.
   */
  public ProgressivePlayerManager(ProgressiveStreamManager manager) {
    // No monitor thread exists yet, so this always succeeds. A null manager gets a default one
    // that uses an HTTPConnectable.
    setProgressiveStreamManager(manager);
  }
  
  /**
   * Sets the ProgressiveStreamManager object for the player object. If null, a new one using
   * an HTTPConnectable is created.
   * 
   * @param manager the ProgressiveStreamManager object to buffer the progressive stream to.
   * 
   * @return a boolean value indicating the success, or failure of the operation.
   */
  public synchronized boolean setProgressiveStreamManager(ProgressiveStreamManager manager) {
    // The manager is refused while the monitor thread is alive, so the running loop never has it
    // replaced underneath. This object becomes the listener of whichever manager is kept.
    boolean result = !isMonitorProgress();
    if (result) {
      if (manager != null) {
        streamManager = manager;
      } else {
        streamManager = new ProgressiveStreamManager();
        streamManager.setConnectable(new HTTPConnectable());
      }
      streamManager.setListener(this);
    }
    
    return result;
  }
  
  /**
   * Gets the current ProgressiveStreamManager object.
   * 
   * @return the current ProgressiveStreamManager object.
   */
  public synchronized ProgressiveStreamManager getProgressiveStreamManager() {
    return streamManager;
  }
  
  /**
   * Sets the request of the stream manager and configures the cycle stream playlist for it.
   * 
   * @param   psRequest  the ProgressiveStreamRequest to use.
   * 
   * @return a boolean value indicating the success, or failure of the operation.
   */
  public boolean setPSRequest(ProgressiveStreamRequest psRequest) {
    // The stream manager keeps the new request even when the playlist step then returns false.
    boolean result = streamManager.setPSRequest(psRequest);
    if (result)
      result = setCycleStreamPlaylist(psRequest);
    
    return result;
  }
  
  public ProgressiveStreamRequest getPSRequest() {
    return streamManager.getPSRequest();
  }
  
  public boolean startDownload() {
    return streamManager.start();
  }
  
  public void stopDownload() { 
    streamManager.forceQuit();
  }
  
  public void stopDownload(boolean suspend) { 
    streamManager.forceQuit(suspend);
  }
  
  public void resetDownload() { 
    streamManager.reset();
  }
  
  public boolean isDownloadCompleted() {
    return streamManager.isCompleted();
  }
  
  public void destroyClipChunkAll() {
    streamManager.destroyClipChunkAll();
  }
  
  public ProgressivePlayerListener getListener() {
    return listener;
  }
  
  public synchronized void setListener(ProgressivePlayerListener listener) {
    this.listener = listener;
  }
  
  public synchronized boolean setMonitoredPlayer(Player player) {
    boolean result = !isMonitorProgress();
    if (result) {
      monitoredPlayer = player;
    }
    
    return result;
  }
  
  public synchronized Player getMonitoredPlayer() {
    return monitoredPlayer;
  }
  
  public synchronized boolean isMonitorProgress() {
    return monitorThread != null && monitorThread.isAlive();
  }
  
  public synchronized boolean setCycleStreamPlaylist(ProgressiveStreamRequest psRequest) {
    boolean isInterleavedStream = false;
    
    if (psRequest != null) {
      // baseClip must have at least two characters because its first MIN_CIRCULAR_SLOTS characters
      // become the file prefix. A circularBufSize of zero or less turns interleaving off, but a
      // buffer is still built.
      isInterleavedStream = setCycleStreamPlaylist(psRequest.circularBufSize > 0, new CircularFileBuffer(
          psRequest.getPathOnly(0),
          psRequest.baseClip != null ? psRequest.baseClip.substring(0, MIN_CIRCULAR_SLOTS) : DEFAULT_CLIP_PREFIX,
          psRequest.des_ext != null ? psRequest.des_ext : DEFAULT_CLIP_EXTENSION,
          CLIP_NUMBER_DIGITS,
          psRequest.circularBufSize));
    } else {
      isInterleavedStream = setCycleStreamPlaylist(false, null);
    }

    return isInterleavedStream;
  }
  
  /**
   * A null buffer with interleaving on reuses the buffer set earlier, and fails only if none was
   * ever set. Turning interleaving off keeps the old buffer.
   */
  public synchronized boolean setCycleStreamPlaylist(boolean isInterleavedStream, CircularFileBuffer circularBuffer) {
    boolean result = !isMonitorProgress();
    if (result) {
      this.isInterleavedStream = isInterleavedStream;
      if (isInterleavedStream) {
        if (circularBuffer != null) {
          circularFileBuffer = circularBuffer;
        } else if (circularFileBuffer == null) {
          this.isInterleavedStream = false;
          result = false;
        }
      }
    }
    
    return result;
  }
  
  public synchronized CircularFileBuffer getCircularFileBuffer() {
    return circularFileBuffer;
  }
  
  public synchronized boolean isCycleStreamPlaylist() {
    return isInterleavedStream;
  }
  
  private synchronized boolean canNotifyNow() {
    boolean result = false;
    long now = 0;
    
    // At most one end-of-media notification passes per notifyIntervalMillis (1500 ms). The run
    // loop and controllerUpdate share this gate, so both noticing the end within 1.5 s produces a
    // single notification. The first call always passes because nextNotifyTime starts at 0.
    if ((result = ((now = System.currentTimeMillis()) > nextNotifyTime))) {
      nextNotifyTime = now + notifyIntervalMillis;
    }
    
    return result;
  }
  
  public void destroyMonitor() {
    // The monitor thread is joined before the slots are cleared, so the loop has stopped moving
    // slot files when the reset runs.
    stopMonitor(true);
    resetCircularBuffer();
  }
  
  public synchronized boolean startMonitor() {
    // monitor progress
    boolean result = false;
    
    // Only one monitor thread can run at a time.
    if ((result = !isMonitorProgress())) {
      if (monitoredPlayer != null) {
        try {
          monitoredPlayer.addControllerListener(this);
        } catch (Exception e) {
        }
      }

      // The flag is cleared before the thread starts so that a previous stopMonitor() does not end
      // the new loop at once.
      setQuit(false);
      monitorThread = new Thread(this);
      monitorThread.start();
    }
    
    return result;
  }
  
  private synchronized int getCurrentIndex() {
    return currentIndex;
  }
  
  private synchronized void resetCircularBuffer() {
    resetMaxPreparedIndex();
    // This puts every slot's file back, or deletes it, and marks the slot index -1.
    // maxPreparedIndex becomes -1.
    currentIndex = 0;
    if (circularFileBuffer != null) {
      CircularBufferSlot slot = null;
      for (int i = circularFileBuffer.size()-1; i >= 0; i--) {
        if ((slot = circularFileBuffer.get(i)) != null) {
          slot.setFile(null, -1);
        }
      }
    }
  }
  
  private synchronized int advanceCurrentIndex(boolean positive) {
    // always advances forward
    currentIndex = computeNextIndex(true);
    return currentIndex;
  }
  
  /**
   * Example with 4 slots: index 3 moving forward gives 0, and index 0 moving backward gives 3.
   * With no buffer the index is returned unchanged.
   */
  private synchronized int computeNextIndex(boolean positive) {
    int newIndex = currentIndex;
    
    if (circularFileBuffer != null) {
      if (positive) {
        if ((++newIndex >= circularFileBuffer.size())) {
          newIndex = 0;
        }
      } else if ((--newIndex < 0)) {
        newIndex = circularFileBuffer.size() - 1;
      }
    }
    
    return newIndex;
  }
  
  private synchronized void prepareCircularFiles(int lastIndex) {
    if (circularFileBuffer != null) {
      int maxSlotCount = circularFileBuffer.size();
      // Buffers of 5 or more slots leave 2 slots unprepared, and smaller ones leave 1. Example: 6
      // slots gives 4 prepared, 4 slots gives 3.
      int prepCount = maxSlotCount - (maxSlotCount >= (MIN_CIRCULAR_SLOTS + 3) ? MIN_CIRCULAR_SLOTS : 1);
      
      int slotIndex = currentIndex;
      // Consecutive clips go into consecutive slots, starting from the clip in the current slot,
      // or clip 0 if that slot is empty (-1), and wrapping to slot 0.
      int clipIndex = circularFileBuffer.get(currentIndex).getIndex();

      if (clipIndex < 0) {
        clipIndex = 0;
      }
      
      for (int i = 0; i < prepCount; i++) {
        if (slotIndex >= maxSlotCount) {
          slotIndex = 0;
        }
        
        CircularBufferSlot slot = circularFileBuffer.get(slotIndex);
        
        // A slot that already holds the wanted clip is left alone. Clips past lastIndex are not
        // placed.
        if (slot != null && clipIndex <= lastIndex && slot.getIndex() != clipIndex) {
          slot.setFile(new File(streamManager.getPSRequest().getPath(clipIndex)), clipIndex);
        }
        
        slotIndex++;
        clipIndex++;
      }
    }
  }
  
  private synchronized int getMaxPreparedIndex() {
    return maxPreparedIndex;
  }
  
  private synchronized int updateMaxPreparedIndex(int lastIndex) {
    // The value only grows until resetMaxPreparedIndex(). The larger value is returned.
    return (maxPreparedIndex < lastIndex) ? (maxPreparedIndex = lastIndex) : maxPreparedIndex;
  }
  
  private synchronized void resetMaxPreparedIndex() {
    // With -1, prepareCircularFiles places no clip because clipIndex starts at 0.
    maxPreparedIndex = -1;
  }
  
  public synchronized boolean resetMonitor() {
    // The result reports whether the monitor was idle, but the buffer is cleared in both cases.
    boolean result = !isMonitorProgress();
    resetCircularBuffer();
    return result;
  }
  
  public synchronized void restartPrep() {
    // The old maximum is read before the reset sets it to -1, so that clips up to it can be placed
    // again from slot 0.
    int lastIndex = getMaxPreparedIndex();
    resetCircularBuffer();
    prepareCircularFiles(updateMaxPreparedIndex(lastIndex));
    streamManager.playClipIndex(0);
  }
  
  public void stopMonitor(boolean waitUntilStop) {
    // monitor progress
    setQuit(true);
    
    // After quit is set, controllerUpdate also removes this listener from any controller that
    // sends an event.
    if (monitoredPlayer != null) {
      try {
        monitoredPlayer.removeControllerListener(this);
      } catch (Exception e) {
      }
    }
    
    try {
      // This must not be called with true from the monitor thread itself, because join() would
      // then wait on its own thread forever.
      if (waitUntilStop && monitorThread != null) {
        monitorThread.join();
      }
    } catch (Exception e) {}
  }
  
  public void stopMonitor() {
    stopMonitor(false);
  }
  
  public synchronized boolean isQuit() {
    return quit;
  }
  
  private synchronized boolean setQuit(boolean q) {
    quit = q;
    return quit;
  }
  
  public void run() {
    try {
      ProgressiveStreamRequest psRequest = streamManager.getPSRequest();
      ProgressivePlayerListener listener = getListener();
      ProgressivePlayerEvent playerEvent = null;
      ProgressivePlayerEvent playerDataStarvedEvent = null;
      // The values are compared with getMediaNanoseconds(), so these request lengths are in
      // nanoseconds. The first boundary is one chunk minus the check time, capped at the total.
      // Example: chunkLength 10, chunkCheckTime 2, total 100 gives 8.
      long pseudoClipLength = Math.min(psRequest.chunkLength - psRequest.chunkCheckTime, psRequest.totalMediaLength);
      // Once media time passes this mark, the oldest slot is released. The mark then moves forward
      // one chunk at a time.
      long slideClipLength = psRequest.chunkLength;
      
      long lastMediaTime = 0;
      long lastMediaPassedTime = System.currentTimeMillis();
      boolean playable = false;
      boolean isCompleted = false;
      int oldestSlotIndex = 0;

      boolean isInterleaved = isCycleStreamPlaylist();
      int currentIndex = 0;
      long currentMediaTime = 0;
      
      while (!isQuit()) {
        Player player = getMonitoredPlayer();
        
        if (player != null && player.getState() == Controller.Started && player.getRate() != 0) {
          playable = true;
          
          currentMediaTime = player.getMediaNanoseconds();
          psRequest = streamManager.getPSRequest();
          
          // When media time moves, the stall timer restarts and a new critical event becomes
          // possible.
          if (currentMediaTime != lastMediaTime) {
            lastMediaTime = currentMediaTime;
            lastMediaPassedTime = System.currentTimeMillis();
            playerDataStarvedEvent = null;
          } else if (playerDataStarvedEvent == null && ((System.currentTimeMillis() - lastMediaPassedTime) >= CRITICLE_DATA_STAVED_THESHOLD_TIME)) {
            playable = false;
            
            // A negative chunkMin is lowered until it reaches -(chunkPreReq + 1). Example: with
            // chunkPreReq 3 it stops at -4. A chunkMin of zero or more is never changed.
            synchronized (psRequest) {
              if (psRequest.chunkMin < 0 && (-psRequest.chunkMin - 1) < psRequest.chunkPreReq) {
                psRequest.chunkMin--;
              }
            }
            
            // While this flag is set, progressiveStreamNotify drops not-playable notifications and
            // delays the next playable one by DELAY_THESHOLD_TIME.
            setCriticalDataStaved(true);
            
            getProgressiveStreamManager().forceNotPlayable();
            
            playerDataStarvedEvent = new ProgressivePlayerEvent(this, ProgressivePlayerEvent.NOTIFY_CRITICAL_DATA_STARVED, currentMediaTime, listener);
            new Thread(playerDataStarvedEvent).start();          
          }
          
          if (playable) {
            // At the total length, end of media is reported once, and only after a clip past index
            // 0 has played. The boundary then returns to its first value.
            if (currentMediaTime >= pseudoClipLength) {
              if (currentMediaTime >= psRequest.totalMediaLength) {
                if (!isCompleted && streamManager.getPlayingClipIndex() > 0) {
                  isCompleted = true;
                  
                  if (listener != null && canNotifyNow()) {
                    playerEvent = new ProgressivePlayerEvent(this, ProgressivePlayerEvent.NOTIFY_END_OF_MEDIA, psRequest.totalMediaLength, listener);
                  }
                  
                  pseudoClipLength = Math.min(psRequest.chunkLength - psRequest.chunkCheckTime, psRequest.totalMediaLength);
                }
              } else {
                isCompleted = false;
                
                // nextPlayableClip() is called on every pass beyond the boundary. Each change of
                // clip moves the boundary one chunk, for example 8, then 18, then 28, capped at
                // the total.
                if (streamManager.getPlayingClipIndex() != streamManager.nextPlayableClip()) {
                  if (isInterleaved) {
                    advanceCurrentIndex(true);
                    prepareCircularFiles(getMaxPreparedIndex());
                  }
                  
                  pseudoClipLength = Math.min(pseudoClipLength + psRequest.chunkLength, psRequest.totalMediaLength);
                }
              }
            }
            
            // oldestSlotIndex steps by one while it trails the current slot. Otherwise it jumps
            // to the current slot, including after the slot index wraps to a lower value.
            if (isInterleaved && currentMediaTime > slideClipLength) {
              circularFileBuffer.get(oldestSlotIndex).setFile(null, -1);
              currentIndex = getCurrentIndex();
              if (oldestSlotIndex >= 0 && (currentIndex - oldestSlotIndex) > 0) {
                oldestSlotIndex++;
              } else {
                oldestSlotIndex = currentIndex;
              }
              
              slideClipLength += psRequest.chunkLength;
            }
          }
          
        } else {
          // While the player is stopped or paused, the timer keeps restarting, so that time never
          // counts toward a stall.
          lastMediaPassedTime = System.currentTimeMillis();
        }
        
        // The event is sent on its own thread, so a slow listener does not hold up the loop.
        if (playerEvent != null)
          new Thread(playerEvent).start();
        playerEvent = null;
        
        try {
          Thread.sleep(WAIT_TIME);
        } catch (Exception e) {}
      }
    } catch (Exception e) {
      // The monitor cannot go on, for example with no request set, so the listener is told that
      // the player cannot play.
      new ProgressivePlayerEvent(this, ProgressivePlayerEvent.NOTIFY_NOT_PLAYABLE, 0, getListener()).run();
    }
  }
  
  public synchronized boolean isCriticalDataStaved() {
    return criticalDataStaved;
  }
  
  private synchronized boolean setCriticalDataStaved(boolean staved) {
    return criticalDataStaved = staved;
  }
  
  public void controllerUpdate(ControllerEvent event) {
    if (!isQuit()) {
      try {
        
        ProgressiveStreamManager streamManager = getProgressiveStreamManager();
        ProgressiveStreamRequest psRequest = streamManager.getPSRequest();
        
        if (event instanceof DataStarvedEvent) {
          synchronized (psRequest) {
            if (psRequest.chunkMin < 0 && (-psRequest.chunkMin - 1) < psRequest.chunkPreReq) {
              psRequest.chunkMin--;
              
              // The saved HD or SD buffer size is only ever lowered here, to the new chunkMin.
              if (psRequest.isHD) {
                if (Settings.getBufferSizeHD() > psRequest.chunkMin)
                  Settings.setBufferSizeHD(psRequest.chunkMin);
              } else {
                if (Settings.getBufferSizeSD() > psRequest.chunkMin)
                  Settings.setBufferSizeSD(psRequest.chunkMin);
              }
            }
          }
          
          streamManager.forceNotPlayable();
          
          ProgressivePlayerListener listener = getListener();
          if (listener != null) {
            int idx = streamManager.getPlayingClipIndex();
            // The listener is called synchronously here. The value is the playing clip index times
            // chunkLength, for example 3 × 10 = 30, or 0 for index 0 or below.
            listener.progressivePlayerNotify(new ProgressivePlayerEvent(this, ProgressivePlayerEvent.NOTIFY_DATA_STARVED, idx > 0 ? psRequest.chunkLength*idx : 0));
          }
          
        } else if (event instanceof EndOfMediaEvent) {
          ProgressivePlayerListener listener = getListener();
          if (listener != null && canNotifyNow())
            listener.progressivePlayerNotify(new ProgressivePlayerEvent(this, ProgressivePlayerEvent.NOTIFY_END_OF_MEDIA, psRequest.totalMediaLength));
        }

      } catch (Exception e) {
      }
    } else {
      try {
        // After quit, events are no longer handled. This listener only removes itself from the
        // sending controller.
        Controller controller = (Controller)event.getSource();
        if (controller == null)
          return;
        
        controller.removeControllerListener(this);
        
      } catch (Exception e) {
      }
    }
  }
  
  public void progressiveStreamNotify(ProgressiveStreamEvent psEvent) {
    ProgressivePlayerEvent playerEvent;
    ProgressivePlayerListener listener = getListener();
    int nCode = ProgressivePlayerEvent.NOTIFY_UNDEFINED;
    long nValue = 0;
    long nDelay = -1;
    
    // Codes not listed here leave nCode at NOTIFY_UNDEFINED, so nothing is sent.
    switch (psEvent.getNotifyCode()) {
    case ProgressiveStreamEvent.NOTIFY_STREAM_DOWNLOADED:
      nCode = ProgressivePlayerEvent.NOTIFY_STREAM_DOWNLOADED;
      nValue = psEvent.getNotifyValue();
      if (isCycleStreamPlaylist()) {
        // The value is the index of the downloaded clip.
        prepareCircularFiles(updateMaxPreparedIndex((int)nValue));
      } else {
        streamManager.enableClipChunk((int)nValue);
      }
      break;
    case ProgressiveStreamEvent.NOTIFY_STREAM_COMPLETE:
      nCode = ProgressivePlayerEvent.NOTIFY_STREAM_COMPLETE;
      nValue = psEvent.getNotifyValue();
      break;
    case ProgressiveStreamEvent.NOTIFY_PLAYABLE:
      if (psEvent.getNotifyValue() == ProgressivePlayerEvent.VALUE_TRUE) {
        // A negative playing index means no clip has been chosen yet, so the first playable clip
        // is picked here.
        if (streamManager.getPlayingClipIndex() < 0) {
          streamManager.nextPlayableClip();
        }
        nCode = ProgressivePlayerEvent.NOTIFY_PLAYABLE;
        
        if (isCriticalDataStaved()) {
          setCriticalDataStaved(false);
          nDelay = DELAY_THESHOLD_TIME;
        }
      } else {
        if (!isCriticalDataStaved())
          nCode = ProgressivePlayerEvent.NOTIFY_NOT_PLAYABLE;
      }
      // Example: playing clip 2 with chunkLength 10 gives 20.
      nValue = streamManager.getPlayingClipIndex()*streamManager.getPSRequest().chunkLength;
      break;
    case ProgressiveStreamEvent.NOTIFY_STREAM_INCOMPLETE:
      nCode = ProgressivePlayerEvent.NOTIFY_STREAM_INCOMPLETE;
      nValue = psEvent.getNotifyValue();
      break;
    }
    
    if (listener != null && nCode != ProgressivePlayerEvent.NOTIFY_UNDEFINED) {
      playerEvent = new ProgressivePlayerEvent(this, nCode, nValue, listener);

      if (nDelay > 0) {
        // An anonymous class takes no constructor arguments, so setup() passes in the delay and
        // the event.
        new Thread() {
          private long delay;
          private ProgressivePlayerEvent e;
          public Thread setup(long d, ProgressivePlayerEvent ppe) {
            delay = d;
            e = ppe;
            return this;
          }
          public void run() {
            try {
              Thread.sleep(delay);
            } catch (Exception e) {}

            if (e != null)
              e.run();
          }
        }.setup(nDelay, playerEvent).start();
        
      } else {
        new Thread(playerEvent).start();
        
        try {
          // The yield gives the new notifier thread a chance to run first.
          Thread.yield();
        } catch (Exception e) {
        }
      }
    }
  }
}
