/*
 * Checks how ProgressivePlayerManager watches a JMF Player while clips play, using PlayerStub,
 * whose media time runs with the clock and which hands posted events straight to the manager's
 * listener. Most tests first download the whole stream and wait for PLAYABLE, then attach the
 * player and start the monitor. The @After method destroys the monitor before it stops the HTTP
 * server.
 */
package com.draratro.media;

import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_CRITICAL_DATA_STARVED;
import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_DATA_STARVED;
import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_END_OF_MEDIA;
import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_PLAYABLE;
import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_STREAM_COMPLETE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.stubs.PlayerStub;
import com.draratro.system.Settings;

import java.io.File;

import javax.media.Controller;
import javax.media.DataStarvedEvent;
import javax.media.EndOfMediaEvent;
import javax.media.Time;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgressiveMonitorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final PlayerStub stub = new PlayerStub();

  private StreamFixture f;

  @After
  public void stop() {
    f.manager.destroyMonitor();
    f.server.stop();
  }

  /**
   * Both STREAM_COMPLETE and the first PLAYABLE are awaited before the player is attached, so
   * every clip is already on disk when monitoring begins.
   */
  private void downloadAndMonitor(int clips, int circularBufSize) throws Exception {
    f = new StreamFixture(tmp.getRoot(), clips, circularBufSize);
    f.manager.setPSRequest(f.request);
    f.manager.startDownload();
    f.await(NOTIFY_STREAM_COMPLETE, 1);
    f.await(NOTIFY_PLAYABLE, 1);
    f.manager.setMonitoredPlayer(stub.player);
    assertTrue(f.manager.startMonitor());
  }

  @Test
  public void playingClipAndSlotsMoveOnAndEndOfMediaIsSentOnce() throws Exception {
    downloadAndMonitor(4, 4);
    CircularFileBuffer buffer = f.manager.getCircularFileBuffer();
    assertEquals(-1, buffer.get(3).getIndex());
    stub.player.start();

    // Polls for up to 3 seconds (30 × 100 ms) for the last slot to take clip 3 as the player's
    // media time advances.
    for (int i = 0; i < 30 && buffer.get(3).getIndex() != 3; i++) {
      Thread.sleep(100);
    }
    assertEquals(3, buffer.get(3).getIndex());
    // END_OF_MEDIA carries the total media length, here 4 × CHUNK_LENGTH.
    assertEquals(f.request.totalMediaLength, f.await(NOTIFY_END_OF_MEDIA, 1));
    assertEquals(3, f.manager.getProgressiveStreamManager().getPlayingClipIndex());
    // Clips that have been played are expected to stay on disk.
    assertTrue(new File(f.request.getPath(0)).exists());
    // Waiting one more second while the media time keeps running shows that END_OF_MEDIA is sent
    // only once.
    Thread.sleep(1000);
    assertEquals(1, f.values(NOTIFY_END_OF_MEDIA).size());
  }

  @Test
  public void controllerEventsAreReportedAndStopMonitorLetsThePlayerGo() throws Exception {
    // No download runs here: clip 2 of a three-clip request is set as playing, and the monitor is
    // driven only by events posted to the player.
    f = new StreamFixture(tmp.getRoot(), 3, 0);
    f.request.isHD = true;
    f.request.chunkPreReq = 1;
    f.manager.setPSRequest(f.request);
    f.manager.getProgressiveStreamManager().playClipIndex(2);
    f.manager.setMonitoredPlayer(stub.player);
    f.manager.startMonitor();

    stub.post(new DataStarvedEvent(stub.player, Controller.Started, Controller.Prefetched, Controller.Started, new Time(0)));
    // The DATA_STARVED value is expected to be 2 × CHUNK_LENGTH, where clip 2 starts.
    assertEquals(2 * StreamFixture.CHUNK_LENGTH, f.await(NOTIFY_DATA_STARVED, 1));
    // A starve is expected to lower chunkMin from -1 to -2 and store that value as the HD buffer
    // size in Settings, and a second starve leaves it at -2.
    assertEquals(-2, f.request.chunkMin);
    assertEquals(-2, Settings.getBufferSizeHD());
    stub.post(new DataStarvedEvent(stub.player, Controller.Started, Controller.Prefetched, Controller.Started, new Time(0)));
    assertEquals(-2, f.request.chunkMin);
    stub.post(new EndOfMediaEvent(stub.player, Controller.Started, Controller.Prefetched, Controller.Started, new Time(0)));
    assertEquals(f.request.totalMediaLength, f.await(NOTIFY_END_OF_MEDIA, 1));

    // stopMonitor(true) is expected to end monitoring and to remove the manager's listener from
    // the player.
    f.manager.stopMonitor(true);
    assertFalse(f.manager.isMonitorProgress());
    assertTrue(stub.listeners.isEmpty());
  }

  @Test
  public void stalledMediaTimeIsCriticalAndPlayableComesBackLater() throws Exception {
    downloadAndMonitor(2, 0);
    // Stalling before start keeps the media time at zero, even though the player's state reports
    // Started.
    stub.stall(true);
    long started = System.currentTimeMillis();
    stub.player.start();

    f.await(NOTIFY_CRITICAL_DATA_STARVED, 1);
    long critical = System.currentTimeMillis();
    // CRITICAL_DATA_STARVED may come no sooner than the threshold, less one WAIT_TIME of slack.
    assertTrue(critical - started >= ProgressivePlayerManager.CRITICLE_DATA_STAVED_THESHOLD_TIME - ProgressivePlayerManager.WAIT_TIME);
    // A second PLAYABLE is expected at least DELAY_THESHOLD_TIME after the critical event, with
    // 500 ms of slack, even though the media time stays stalled.
    f.await(NOTIFY_PLAYABLE, 2);
    assertTrue(System.currentTimeMillis() - critical >= ProgressivePlayerManager.DELAY_THESHOLD_TIME - 500);
  }

}
