/*
 * Two tests cover FileLogger. Buffered logs stay in memory until flushed, and a flush creates
 * missing folders and writes in order. The append flag and the encoding decide the bytes on disk.
 */
package com.draratro.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLoggerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void flushWritesBufferedLogsInOrderIntoTheCreatedFolder() throws Exception {
    // Neither folder exists yet, so the flush must create both.
    File dir = new File(tmp.getRoot(), "logs/today");
    File file = new File(dir, "events.log");
    FileLogger logger = new FileLogger(dir.getPath(), "events.log");
    logger.setBufferLogs(true);

    logger.log("one\n");
    // The null entry is skipped, so this item adds only "two" and the newline.
    logger.log(new String[] {"two", null, "\n"});
    logger.log(new String[] {"three\n"});
    // While buffering, no file is created before the flush.
    assertFalse(file.exists());

    logger.flushBuffer();
    assertEquals("one\ntwo\nthree\n", new String(Files.readAllBytes(file.toPath())));
    logger.destroy();
    assertFalse(logger.isOpen());
  }

  @Test
  public void appendKeepsTheOldContentOverwriteTruncatesItAndTheEncodingIsUsed() throws Exception {
    File file = tmp.newFile("events.log");
    Files.write(file.toPath(), "old".getBytes("US-ASCII"));

    // true appends: the old ASCII bytes stay, and the é is added in UTF-16LE.
    FileLogger logger = new FileLogger(tmp.getRoot().getPath(), "events.log", FileLogger.ENCODE_UTF16LE, true);
    logger.setBufferLogs(true);
    logger.log("\u00e9");
    logger.destroy();
    ByteArrayOutputStream expected = new ByteArrayOutputStream();
    expected.write("old".getBytes("US-ASCII"));
    expected.write("\u00e9".getBytes("UTF-16LE"));
    assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));

    // false truncates, so only "new" remains.
    logger = new FileLogger(tmp.getRoot().getPath(), "events.log", false);
    logger.setBufferLogs(true);
    logger.log("new");
    logger.destroy();
    assertEquals("new", new String(Files.readAllBytes(file.toPath())));
  }

}
