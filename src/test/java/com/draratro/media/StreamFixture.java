/*
 * Sets up a served folder and a local clips folder under the given directory and writes one tiny
 * text clip under each of the request's clip names. It then starts MediaServerStub on the served
 * folder and points the request's base URL at it. Tests hand the request to the manager. Events
 * come back through progressivePlayerNotify into one list guarded by the fixture's monitor, and
 * values and await read that list.
 */
package com.draratro.media;

import static org.junit.Assert.fail;

import com.draratro.network.ProgressiveStreamRequest;
import com.draratro.stubs.MediaServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves clips "clip 0", "clip 1" … with the stand-in media server for a ProgressivePlayerManager, and
 * records the events that the manager sends.
 */
class StreamFixture implements ProgressivePlayerListener {

  /**
   * Each clip counts as one chunk of this length, so totalMediaLength is clips × CHUNK_LENGTH
   * (three clips give 1500000000), and chunkCheckTime is a fifth of that, 100000000.
   */
  static final long CHUNK_LENGTH = 500000000L;

  final List<ProgressivePlayerEvent> events = new ArrayList<ProgressivePlayerEvent>();
  final ProgressivePlayerManager manager = new ProgressivePlayerManager();
  final ProgressiveStreamRequest request = new ProgressiveStreamRequest();
  final File served;
  final MediaServerStub server;

  StreamFixture(File dir, int clips, int circularBufSize) throws Exception {
    served = new File(dir, "served");
    File local = new File(dir, "clips");
    served.mkdir();
    local.mkdir();
    request.localPath = local.getPath();
    request.baseClip = "07clip";
    request.des_ext = ".mts";
    request.circularBufSize = circularBufSize;
    request.chunkLength = CHUNK_LENGTH;
    request.chunkCheckTime = CHUNK_LENGTH / 5;
    request.totalMediaLength = clips * CHUNK_LENGTH;
    request.chunkPreReq = 2;
    // chunkMin starts at -1, and ProgressiveMonitorTest expects a data starve to lower it to -2.
    request.chunkMin = -1;
    for (int i = 0; i < clips; i++) {
      Files.write(new File(served, request.getClipName(i)).toPath(), ("clip " + i).getBytes());
    }
    server = new MediaServerStub(served);
    // The base URL can only be read once the server has started, because the system picks its
    // port.
    request.baseURL = server.getURL();
    manager.setListener(this);
  }

  /**
   * notifyAll wakes any await that is blocked in wait, so it sees the new event at once instead of
   * after its 100 ms timeout.
   */
  public synchronized void progressivePlayerNotify(ProgressivePlayerEvent e) {
    events.add(e);
    notifyAll();
  }

  synchronized List<Long> values(int code) {
    List<Long> result = new ArrayList<Long>();
    for (ProgressivePlayerEvent e : events) {
      if (e.getNotifyCode() == code) {
        result.add(e.getNotifyValue());
      }
    }
    return result;
  }

  /**
   * Waits up to 15 seconds for the nth event with the code, and returns its value.
   */
  synchronized long await(int code, int nth) throws InterruptedException {
    // wait(100) releases the lock so progressivePlayerNotify can add events, and the loop recounts
    // after every wakeup; await(code, 3) returns the value of the third matching event, or fails
    // after 15 seconds.
    long end = System.currentTimeMillis() + 15000;
    while (values(code).size() < nth) {
      if (System.currentTimeMillis() >= end) {
        fail("no event " + code + " number " + nth + " in " + values(code));
      }
      wait(100);
    }
    return values(code).get(nth - 1);
  }

  String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()));
  }

}
