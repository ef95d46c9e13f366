/*
 * Checks that a file publisher added to the shared logger receives an info record and an error
 * record, one per line, and gets nothing more once it is removed.
 */
package com.alvero.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvero.files.FileUtils;
import java.io.File;
import org.junit.Test;

public class LoggerTest {
  @Test
  public void writesRecordsToAFilePublisher() throws Exception {
    File file = new File(System.getenv("ALVERO_HOME"), "logger-test.log");
    file.getParentFile().mkdirs();
    // Deleting the file first keeps lines from an earlier run out of the line count below.
    file.delete();
    FileLogPublisher publisher = new FileLogPublisher(file);
    // Without the header, the first line of the file is the first record.
    publisher.setWriteHeader(false);
    Logger.getInstance().addPublisher(publisher);
    try {
      Logger.info("first");
      Logger.error("second", new IllegalStateException("broken"));
    } finally {
      // Removed in finally so that a failing log call cannot leave the publisher attached to the
      // shared logger for other tests.
      Logger.getInstance().removePublisher(publisher);
    }
    String[] lines = FileUtils.readFileText(file).split("\n");
    assertTrue(lines[0], lines[0].endsWith("first"));
    assertTrue(lines[1], lines[1].contains("second: java.lang.IllegalStateException: broken"));
    // Logged after removal, so the file must keep the same number of lines.
    Logger.info("not written");
    assertEquals(lines.length, FileUtils.readFileText(file).split("\n").length);
  }
}
