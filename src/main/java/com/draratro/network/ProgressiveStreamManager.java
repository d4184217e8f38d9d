/*
 * On a separate thread, run() fetches each clip through the Connectable into its local file. It
 * raises nextClip under the object lock, then notifies the listener and calls checkPlayable
 * outside that lock. Other threads move playingClipIndex through playClipIndex, nextPlayableClip
 * and forceNotPlayable, and checkPlayable compares the two counters to decide when to send
 * PLAYABLE. The connectable and request must be set before start(), which checks only the request;
 * with a null listener, events are simply not sent.
 */
package com.draratro.network;

import com.draratro.system.Connectable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads the clips of a ProgressiveStreamRequest in order on its own thread, and tells its listener
 * when a clip arrives, when the stream can be played and when the download ends.
 */
public class ProgressiveStreamManager implements Runnable {

  /**
   * The Connectable the clips are read through.
   */
  private Connectable connectable;
  
  /**
   * The object implementing the ProgressiveStreamListener methods.
   */
  private ProgressiveStreamListener listener;
  
  /**
   * The request of the stream to download.
   */
  private ProgressiveStreamRequest psRequest;
  
  /**
   * The thread downloading the clips.
   */
  private Thread downloadThread;
  
  /**
   * The index of the next clip to download, which is also the number of clips downloaded.
   */
  private int nextClip;
  
  /**
   * The index of the clip being played, -1 before playback.
   */
  private int playingClipIndex = -1;
  
  /**
   * Indicates whether the stream was last notified playable.
   */
  private boolean playable;
  
  /**
   * The flag to stop the download thread.
   */
  private boolean quit;
  
  /**
   * Indicates whether a stop is a suspension, after which the download goes on from the next clip.
   */
  private boolean suspend;
  
  /**
   * Sets the Connectable the clips are read through.
   * 
   * @param connectable  the Connectable to use.
   */
  public synchronized void setConnectable(Connectable connectable) {
    this.connectable = connectable;
  }
  
  /**
   * Sets the listener of the notifications.
   * 
   * @param listener  the object that implements progressiveStreamNotify.
   */
  public synchronized void setListener(ProgressiveStreamListener listener) {
    this.listener = listener;
  }
  
  /**
   * Sets the request of the stream to download and forgets the progress of the previous one.
   * 
   * @param psRequest  the ProgressiveStreamRequest to use.
   * 
   * @return a boolean value indicating the success, or failure of the operation, which fails while a download runs.
   */
  public boolean setPSRequest(ProgressiveStreamRequest psRequest) {
    boolean result = false;
    
    synchronized (this) {
      // The request is replaced only while no download thread is alive; otherwise the old one
      // stays and false is returned.
      if ((result = !isRunning())) {
        this.psRequest = psRequest;
      }
    }
    if (result) {
      // Runs outside the lock because forceQuit joins the download thread, which needs the lock in
      // isQuit and notifyListener.
      reset();
    }
    
    return result;
  }
  
  /**
   * Gets the request of the stream.
   * 
   * @return the current ProgressiveStreamRequest.
   */
  public synchronized ProgressiveStreamRequest getPSRequest() {
    return psRequest;
  }
  
  /**
   * States whether the download thread is running.
   * 
   * @return a boolean value indicating whether a download runs.
   */
  private synchronized boolean isRunning() {
    // downloadThread stays set after run() returns, so isAlive() tells a finished thread from a
    // running one.
    return downloadThread != null && downloadThread.isAlive();
  }
  
  /**
   * Starts the download thread, which goes on from the next clip to download.
   * 
   * @return a boolean value indicating the success, or failure of the operation, which fails while a download runs or without a request.
   */
  public synchronized boolean start() {
    boolean result = false;
    
    // The new thread resumes at nextClip; once every clip is in, start() downloads nothing and
    // just sends NOTIFY_STREAM_COMPLETE again.
    if ((result = (psRequest != null && !isRunning()))) {
      // Cleared so that flags left by an earlier forceQuit do not stop the new thread at once.
      quit = false;
      suspend = false;
      downloadThread = new Thread(this);
      downloadThread.start();
    }
    
    return result;
  }
  
  /**
   * Stops the download thread and waits for it; the stream is then notified incomplete.
   */
  public void forceQuit() {
    forceQuit(false);
  }
  
  /**
   * Stops the download thread and waits for it.
   * 
   * @param suspend  true to stop quietly so that start() goes on from the next clip, false to notify the stream incomplete.
   */
  public void forceQuit(boolean suspend) {
    // Must not be called on the download thread, for example from a listener callback, since join
    // would then wait for the calling thread itself.
    Thread thread = null;
    synchronized (this) {
      quit = true;
      this.suspend = suspend;
      thread = downloadThread;
    }
    
    try {
      if (thread != null) {
        // quit is checked only between clips, so this waits until the clip in progress is written
        // or fails.
        thread.join();
      }
    } catch (Exception e) {
    }
  }
  
  /**
   * Stops the download thread quietly and forgets the progress, so that the next start() begins at clip 0.
   */
  public void reset() {
    forceQuit(true);
    synchronized (this) {
      // Only the counters reset; the downloaded files stay on disk until destroyClipChunkAll.
      nextClip = 0;
      playingClipIndex = -1;
      playable = false;
    }
  }
  
  /**
   * States whether every clip has been downloaded.
   * 
   * @return a boolean value indicating whether the download is completed.
   */
  public synchronized boolean isCompleted() {
    return psRequest != null && nextClip >= psRequest.getClipCount();
  }
  
  /**
   * Deletes the files of every clip of the request.
   */
  public void destroyClipChunkAll() {
    ProgressiveStreamRequest request = getPSRequest();
    for (int i = 0; request != null && i < request.getClipCount(); i++) {
      new File(request.getPath(i)).delete();
    }
  }
  
  /**
   * Sets the index of the clip being played.
   * 
   * @param index  the index of the clip.
   */
  public synchronized void playClipIndex(int index) {
    playingClipIndex = index;
  }
  
  /**
   * Gets the index of the clip being played.
   * 
   * @return the index of the clip, -1 before playback.
   */
  public synchronized int getPlayingClipIndex() {
    return playingClipIndex;
  }
  
  /**
   * Moves to the next clip if it has been downloaded.
   * 
   * @return the index of the clip being played.
   */
  public synchronized int nextPlayableClip() {
    // Advances only onto a downloaded clip: playing clip 1 with nextClip 2 stays on 1, and with
    // nextClip 3 moves to 2.
    if (playingClipIndex + 1 < nextClip) {
      playingClipIndex++;
    }
    
    return playingClipIndex;
  }
  
  /**
   * Notifies the stream not playable. It is notified playable again once Math.abs(chunkMin) clips
   * beyond the playing clip, or all of them, are downloaded.
   */
  public void forceNotPlayable() {
    synchronized (this) {
      // Cleared so that checkPlayable may send PLAYABLE 1 again.
      playable = false;
    }
    // 0 and 1 are ProgressivePlayerEvent.VALUE_FALSE and VALUE_TRUE.
    notifyListener(ProgressiveStreamEvent.NOTIFY_PLAYABLE, 0);
    // If enough clips are already downloaded, the 0 is followed at once by a 1.
    checkPlayable();
  }
  
  /**
   * Notifies the stream playable when it was not and enough clips are downloaded: chunkPreReq clips
   * before playback, Math.abs(chunkMin) clips beyond the playing clip after it, or all of them.
   */
  private void checkPlayable() {
    boolean result = false;
    
    synchronized (this) {
      // Before playback the count is chunkPreReq and after it the absolute chunkMin, so a chunkMin
      // of -2 needs two clips past the playing one.
      int needed = playingClipIndex < 0 ? psRequest.chunkPreReq : Math.abs(psRequest.chunkMin);
      // The clips past the playing one number nextClip - playingClipIndex - 1: with
      // playingClipIndex -1 and nextClip 2 that is 2, enough for a chunkPreReq of 2. isCompleted
      // lets a stream shorter than the required count still play.
      if (!playable && (isCompleted() || nextClip - playingClipIndex - 1 >= needed)) {
        result = playable = true;
      }
    }
    if (result) {
      notifyListener(ProgressiveStreamEvent.NOTIFY_PLAYABLE, 1);
    }
  }
  
  /**
   * Enables the file of a clip for playback.
   * 
   * @param clip  the index of the clip.
   * 
   * @return a boolean value indicating the success, or failure of the operation.
   */
  public boolean enableClipChunk(int clip) {
    // Requires a request; with none set, this throws NullPointerException.
    return enableClipChunk(new File(getPSRequest().getPath(clip)));
  }
  
  /**
   * Enables a clip file for playback by giving it its read permission.
   * 
   * @param f  the clip file.
   * 
   * @return a boolean value indicating the success, or failure of the operation.
   */
  public static boolean enableClipChunk(File f) {
    // setReadable(boolean) changes only the owner's permission and returns false when the file
    // system refuses.
    return f.setReadable(true);
  }
  
  /**
   * Disables a clip file for playback by taking its read permission away.
   * 
   * @param f  the clip file.
   * 
   * @return a boolean value indicating the success, or failure of the operation.
   */
  public static boolean disableClipChunk(File f) {
    return f.setReadable(false);
  }
  
  /**
   * Sends a notification to the listener, outside of any lock.
   */
  private void notifyListener(int notifyCode, long notifyValue) {
    ProgressiveStreamListener listener = null;
    synchronized (this) {
      // Only the reference is read under the lock. The callback runs without the lock, on the
      // calling thread, so a listener may call back into this manager.
      listener = this.listener;
    }
    if (listener != null) {
      listener.progressiveStreamNotify(new ProgressiveStreamEvent(this, notifyCode, notifyValue));
    }
  }
  
  /**
   * Downloads a clip through the Connectable into its file, which is left disabled.
   * 
   * @return a boolean value indicating the success, or failure of the operation.
   */
  private boolean download(int clip) {
    boolean result = false;
    File file = new File(psRequest.getPath(clip));
    
    if (connectable.openConnection(psRequest.getURL(clip)).getCode() == Connectable.DEFAULT_CONNECTION_SUCCESS.getCode()) {
      try {
        // REPLACE_EXISTING lets a retried clip overwrite an earlier file; a copy failure leaves
        // result false.
        Files.copy(connectable.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The clip stays unreadable until enableClipChunk restores its permission; the setReadable
        // result is ignored.
        disableClipChunk(file);
        result = true;
      } catch (Exception e) {
      }
    }
    connectable.closeConnection();
    
    return result;
  }
  
  /**
   * Downloads the clips from the next one to the last, until a clip fails or the thread is stopped.
   */
  public void run() {
    int count = getPSRequest().getClipCount();
    int clip = 0;
    synchronized (this) {
      clip = nextClip;
    }
    boolean result = true;
    
    // quit is tested before download, so a stopped thread starts no new clip; result changes only
    // when a download actually ran.
    while (clip < count && !isQuit() && (result = download(clip))) {
      synchronized (this) {
        // nextClip is raised before the notification, so the listener and checkPlayable already
        // count this clip.
        nextClip = clip + 1;
      }
      notifyListener(ProgressiveStreamEvent.NOTIFY_STREAM_DOWNLOADED, clip);
      checkPlayable();
      clip++;
    }
    
    // Also reached at once when count is 0, which gives NOTIFY_STREAM_COMPLETE 0.
    if (clip >= count) {
      notifyListener(ProgressiveStreamEvent.NOTIFY_STREAM_COMPLETE, count);
    } else if (!result || !isSuspend()) {
      notifyListener(ProgressiveStreamEvent.NOTIFY_STREAM_INCOMPLETE, clip);
    }
  }
  
  private synchronized boolean isQuit() {
    return quit;
  }
  
  private synchronized boolean isSuspend() {
    return suspend;
  }
  
}
