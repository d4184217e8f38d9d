/*
 * One test walks a FileConnectable through reading a file, the two failure messages and destroy,
 * using files in a TemporaryFolder that is deleted after the test.
 */
package com.draratro.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draratro.media.CircularFileBuffer;
import com.draratro.system.CodeMessageResponse;
import com.draratro.system.Connectable;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileConnectableTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsAFileAndAnswersCodeZeroForAMissingPathOrAFolder() throws Exception {
    File file = tmp.newFile("clip.mts");
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    FileConnectable connectable = new FileConnectable();

    // Passes only because the shared constant itself is returned; CodeMessageResponse has no
    // equals, so assertEquals compares identity.
    assertEquals(Connectable.DEFAULT_CONNECTION_SUCCESS, connectable.openConnection(file.getPath()));
    assertArrayEquals(new byte[] {1, 2, 3}, CircularFileBuffer.readStream(connectable.getInputStream()));
    assertEquals(Connectable.DEFAULT_CONNECTION_SUCCESS, connectable.closeConnection());
    // Closing drops the stream, so getInputStream returns null.
    assertNull(connectable.getInputStream());

    String missing = new File(tmp.getRoot(), "missing.mts").getPath();
    CodeMessageResponse response = connectable.openConnection(missing);
    assertEquals(0, response.getCode());
    // A failure message is the cause text followed by ": " and the path.
    assertEquals("File not found.: " + missing, response.getMessage());
    response = connectable.openConnection(tmp.getRoot().getPath());
    assertEquals(0, response.getCode());
    assertEquals("Not a file.: " + tmp.getRoot().getPath(), response.getMessage());

    // Reopened so that destroyConnection has an open stream to release.
    connectable.openConnection(file.getPath());
    assertEquals(Connectable.DEFAULT_CONNECTION_SUCCESS, connectable.destroyConnection());
    assertNull(connectable.getInputStream());
  }

}
