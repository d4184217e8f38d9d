/*
 * Builds a request for four half-second clips, writes their contents into a served folder and
 * hands the request, with this object as listener, to a ProgressivePlayerManager. The callbacks
 * and main share playerStub and the endOfMedia latch: a PLAYABLE notification starts the player,
 * and END_OF_MEDIA releases main. Main then makes clip 0 readable again, prints it, deletes the
 * clips and prints the flushed log.
 */
package com.draratro.example;

import com.draratro.io.FileConnectable;
import com.draratro.io.FileLogger;
import com.draratro.media.CircularFileBuffer;
import com.draratro.media.ProgressivePlayerEvent;
import com.draratro.media.ProgressivePlayerListener;
import com.draratro.media.ProgressivePlayerManager;
import com.draratro.network.ProgressiveStreamRequest;
import com.draratro.stubs.MediaServerStub;
import com.draratro.stubs.PlayerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part: serves four clips with the stand-in media server, downloads them through a
 * circular buffer, plays them with the stand-in Player, prints and logs each event, and at the end of
 * media reads a clip back and prints the log.
 */
public class Example implements ProgressivePlayerListener {

  /**
   * The names of the notification codes, from NOTIFY_CRITICAL_DATA_STARVED (-5) to NOTIFY_END_OF_MEDIA (3).
   */
  private static final String[] NAMES = {"NOTIFY_CRITICAL_DATA_STARVED", "NOTIFY_NOT_PLAYABLE", "NOTIFY_DATA_STARVED",
      "NOTIFY_STREAM_INCOMPLETE", "NOTIFY_UNDEFINED", "NOTIFY_STREAM_DOWNLOADED", "NOTIFY_PLAYABLE",
      "NOTIFY_STREAM_COMPLETE", "NOTIFY_END_OF_MEDIA"};
  
  /**
   * The media length of one clip: half a second, in nanoseconds.
   */
  private static final long CHUNK_LENGTH = 500000000L;
  
  private final PlayerStub playerStub = new PlayerStub();
  /**
   * Counted down once by the listener; main waits on it for at most 30 seconds.
   */
  private final CountDownLatch endOfMedia = new CountDownLatch(1);
  private final FileLogger logger;
  
  private Example(FileLogger logger) {
    this.logger = logger;
  }
  
  public void progressivePlayerNotify(ProgressivePlayerEvent e) {
    // The table starts at code -5, so adding 5 gives the index: a code of 1 maps to entry 6,
    // NOTIFY_PLAYABLE, and a code outside -5 to 3 throws ArrayIndexOutOfBoundsException.
    String line = NAMES[e.getNotifyCode() + 5] + " " + e.getNotifyValue();
    System.out.println(line);
    logger.log(line + "\n");
    if (e.getNotifyCode() == ProgressivePlayerEvent.NOTIFY_PLAYABLE) {
      playerStub.player.start();
    } else if (e.getNotifyCode() == ProgressivePlayerEvent.NOTIFY_END_OF_MEDIA) {
      endOfMedia.countDown();
    }
  }
  
  public static void main(String[] args) throws Exception {
    File dir = Files.createTempDirectory("draratro").toFile();
    File served = new File(dir, "served");
    File clips = new File(dir, "clips");
    served.mkdir();
    clips.mkdir();
    
    ProgressiveStreamRequest request = new ProgressiveStreamRequest();
    request.localPath = clips.getPath();
    request.baseClip = "07clip";
    request.des_ext = ".mts";
    request.circularBufSize = 4;
    request.chunkLength = CHUNK_LENGTH;
    // The next clip is chosen 100,000,000 ns, a fifth of a clip, before the current one ends.
    request.chunkCheckTime = CHUNK_LENGTH / 5;
    // getClipCount gives (2,000,000,000 + 499,999,999) / 500,000,000 = 4 clips.
    request.totalMediaLength = 4 * CHUNK_LENGTH;
    // With chunkPreReq 2 and chunkMin -2, two clips are needed before playback and Math.abs(-2) =
    // 2 clips beyond the playing one after it.
    request.chunkPreReq = 2;
    request.chunkMin = -2;
    for (int i = 0; i < request.getClipCount(); i++) {
      // Clip 0 is served as 07clip_000.mts and holds the text "clip 0".
      Files.write(new File(served, request.getClipName(i)).toPath(), ("clip " + i).getBytes());
    }
    MediaServerStub server = new MediaServerStub(served);
    // The URL is known only once the server exists; clip URLs are baseURL followed directly by the
    // clip name, with no separator added.
    request.baseURL = server.getURL();
    
    FileLogger logger = new FileLogger(dir.getPath(), "events.log");
    // Buffered lines reach events.log only when logger.destroy() flushes them.
    logger.setBufferLogs(true);
    Example example = new Example(logger);
    
    ProgressivePlayerManager manager = new ProgressivePlayerManager();
    manager.setListener(example);
    manager.setPSRequest(request);
    manager.startDownload();
    manager.setMonitoredPlayer(example.playerStub.player);
    manager.startMonitor();
    if (!example.endOfMedia.await(30, TimeUnit.SECONDS)) {
      throw new IllegalStateException("No end of media.");
    }
    
    manager.destroyMonitor();
    // ProgressiveStreamManager leaves each downloaded clip file unreadable, so clip 0 is made
    // readable before it is opened.
    manager.getProgressiveStreamManager().enableClipChunk(0);
    FileConnectable connectable = new FileConnectable();
    connectable.openConnection(request.getPath(0));
    System.out.println("read back " + request.getPath(0) + ": " + new String(CircularFileBuffer.readStream(connectable.getInputStream())));
    connectable.destroyConnection();
    manager.destroyClipChunkAll();
    server.stop();
    
    // Flushes the buffered event lines, so the file read next holds all of them.
    logger.destroy();
    File log = new File(dir, "events.log");
    System.out.println("log " + log.getPath() + ":");
    for (String line : Files.readAllLines(log.toPath())) {
      System.out.println("  " + line);
    }
  }
  
}
