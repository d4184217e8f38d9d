/*
 * Drives ProgressivePlayerManager downloads against MediaServerStub through a StreamFixture, which
 * serves small text clips and records every event the manager sends. Each test builds a fresh
 * fixture, passes its request with setPSRequest, starts the download, and then blocks on the
 * fixture until the expected events arrive, because they can come after startDownload returns. The
 * @After method stops the fixture's HTTP server, so every test must assign f before anything in it
 * can fail.
 */
package com.draratro.media;

import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_PLAYABLE;
import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_STREAM_COMPLETE;
import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_STREAM_DOWNLOADED;
import static com.draratro.media.ProgressivePlayerEvent.NOTIFY_STREAM_INCOMPLETE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgressiveDownloadTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private StreamFixture f;

  @After
  public void stopServer() {
    f.server.stop();
  }

  /**
   * Only the owner-read bit is checked, so these tests need a file system with POSIX attributes;
   * Files.getPosixFilePermissions throws UnsupportedOperationException on other file systems.
   */
  private boolean isReadable(File file) throws Exception {
    return Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_READ);
  }

  @Test
  public void downloadsEveryClipEnabledThenDestroysThem() throws Exception {
    f = new StreamFixture(tmp.getRoot(), 3, 0);
    assertTrue(f.manager.setPSRequest(f.request));
    assertTrue(f.manager.startDownload());

    // The STREAM_COMPLETE value is expected to be the clip count, 3 here.
    assertEquals(3, f.await(NOTIFY_STREAM_COMPLETE, 1));
    f.await(NOTIFY_STREAM_DOWNLOADED, 3);
    // Each STREAM_DOWNLOADED value is a clip index, and the indexes are sorted before comparing so
    // the test does not depend on the order in which clips finish.
    List<Long> downloaded = f.values(NOTIFY_STREAM_DOWNLOADED);
    Collections.sort(downloaded);
    assertEquals(Arrays.asList(0L, 1L, 2L), downloaded);
    f.await(NOTIFY_PLAYABLE, 1);
    assertTrue(f.manager.isDownloadCompleted());
    // After completion, each local clip must hold the text that was served for it and be readable
    // by its owner.
    for (int i = 0; i < 3; i++) {
      File clip = new File(f.request.getPath(i));
      assertEquals("clip " + i, f.read(clip));
      assertTrue(isReadable(clip));
    }

    f.manager.destroyClipChunkAll();
    assertFalse(new File(f.request.getPath(0)).exists());
  }

  @Test
  public void aClipTheServerDoesNotHaveLeavesTheStreamIncomplete() throws Exception {
    f = new StreamFixture(tmp.getRoot(), 3, 0);
    // Deleting clip 1 from the served folder makes the server answer 404 for it.
    new File(f.served, f.request.getClipName(1)).delete();
    f.manager.setPSRequest(f.request);
    f.manager.startDownload();

    // The INCOMPLETE value is expected to be 1, the missing clip; clip 0 stays on disk and clip 2
    // is never fetched, so the download ends at the first failure.
    assertEquals(1, f.await(NOTIFY_STREAM_INCOMPLETE, 1));
    assertFalse(f.manager.isDownloadCompleted());
    assertTrue(new File(f.request.getPath(0)).exists());
    assertFalse(new File(f.request.getPath(2)).exists());
  }

  @Test
  public void suspendResumesStopIsIncompleteAndResetStartsAgain() throws Exception {
    f = new StreamFixture(tmp.getRoot(), 20, 0);
    f.manager.setPSRequest(f.request);
    assertTrue(f.manager.startDownload());
    // While a download runs, both a second startDownload and a new setPSRequest are refused.
    assertFalse(f.manager.startDownload());
    assertFalse(f.manager.setPSRequest(f.request));
    // stopDownload(true) acts as a suspend: no INCOMPLETE event is expected, and the next
    // startDownload carries on to completion.
    f.manager.stopDownload(true);
    assertFalse(f.manager.isDownloadCompleted());

    f.manager.startDownload();
    f.await(NOTIFY_STREAM_COMPLETE, 1);
    f.await(NOTIFY_STREAM_DOWNLOADED, 20);
    assertEquals(20, f.values(NOTIFY_STREAM_DOWNLOADED).size());
    assertTrue(f.values(NOTIFY_STREAM_INCOMPLETE).isEmpty());

    // After a reset, a plain stopDownload() is expected to send INCOMPLETE, and a further reset
    // and start downloads again from clip 0, so index 0 is expected at least twice.
    f.manager.resetDownload();
    f.manager.startDownload();
    f.manager.stopDownload();
    f.await(NOTIFY_STREAM_INCOMPLETE, 1);
    f.manager.resetDownload();
    f.manager.startDownload();
    f.await(NOTIFY_STREAM_COMPLETE, 2);
    assertTrue(Collections.frequency(f.values(NOTIFY_STREAM_DOWNLOADED), 0L) >= 2);
  }

  @Test
  public void cyclePlaylistMovesDownloadedClipsIntoSlotsAndResetMovesThemBack() throws Exception {
    // A circular buffer size above zero is expected to put the request in cycle-playlist mode.
    f = new StreamFixture(tmp.getRoot(), 3, 4);
    assertTrue(f.manager.setPSRequest(f.request));
    assertTrue(f.manager.isCycleStreamPlaylist());
    f.manager.startDownload();
    f.await(NOTIFY_STREAM_COMPLETE, 1);

    // In cycle mode each clip i is expected in slot i under the slot's file name, and the clip's
    // own file name no longer exists.
    for (int i = 0; i < 3; i++) {
      assertEquals(i, f.manager.getCircularFileBuffer().get(i).getIndex());
      assertEquals("clip " + i, f.read(new File(f.request.localPath, "0700" + i + ".mts")));
      assertFalse(new File(f.request.getPath(i)).exists());
    }

    // resetMonitor is expected to move every clip back to its own name with the owner-read
    // permission removed, and to leave no slot files behind.
    assertTrue(f.manager.resetMonitor());
    for (int i = 0; i < 3; i++) {
      File clip = new File(f.request.getPath(i));
      assertTrue(clip.exists());
      assertFalse(isReadable(clip));
      assertFalse(new File(f.request.localPath, "0700" + i + ".mts").exists());
    }
  }

}
