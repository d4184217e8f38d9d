/*
 * Checks that one CircularFileBuffer slot moves a clip file in under the slot's name and back out
 * again.
 */
package com.draratro.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CircularFileBufferTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void slotMovesAFileInUnderItsNumberedNameAndBack() throws Exception {
    CircularFileBuffer buffer = new CircularFileBuffer(tmp.getRoot().getPath(), "07", ".mts", 4, 2);
    File clip = tmp.newFile("clip_005.mts");
    File slotFile = new File(tmp.getRoot(), "070001.mts");
    assertEquals(2, buffer.size());

    // Setting a file renames it, so afterwards only the slot file 070001.mts exists, and the slot
    // reports the index 5 that was passed with it.
    buffer.get(1).setFile(clip, 5);
    assertTrue(slotFile.exists());
    assertFalse(clip.exists());
    assertEquals(5, buffer.get(1).getIndex());

    // Clearing the slot with null and -1 is expected to rename the file back to clip_005.mts and
    // reset the index to -1.
    buffer.get(1).setFile(null, -1);
    assertTrue(clip.exists());
    assertFalse(slotFile.exists());
    assertEquals(-1, buffer.get(1).getIndex());
  }

}
