/*
 * Chooses one temp directory and creates or lists files in it. getTempDir fills a static field on
 * first use with /tmp, when not on Windows and when /tmp is a writable directory, or else with
 * ProfilerConfig.yjpConfigDir. Later calls return that cached choice, and the other two methods
 * both resolve their directory through it.
 */
package com.alvero.util;

import com.alvero.ProfilerConfig;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class TempFiles {
  @SuppressWarnings("SpellCheckingInspection")
  public static final String UI_FILE_PREFIX = ".yjp_ui_20161012_";
  public static final String IDE_DIR_NAME = ".yjp_ide";
  private static File tempDir;

  /**
   * The name is prefix followed by the number, so ("run", 7) gives "run7". Because the result of
   * createNewFile is ignored, an existing file is returned as well. The file is marked for
   * deletion at JVM exit, and any exception yields null.
   */
  public static File createTempFile(String prefix, int suffix) {
    if (prefix == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    try {
      File file = new File(getTempDir(), prefix + suffix);
      file.createNewFile();
      file.deleteOnExit();
      return file;
    } catch (Exception ignore) {
      return null;
    }
  }

  /**
   * A directory that cannot be listed yields an empty array.
   */
  public static File[] listTempFiles(String prefix) {
    File[] files = getTempDir().listFiles(new PrefixFileFilter(prefix));
    List<File> existingFiles = new ArrayList<File>();
    if (files != null) {
      for (File file : files) {
        if (file.isFile()) {
          existingFiles.add(file);
        }
      }
    }
    return existingFiles.toArray(new File[0]);
  }

  public static File getTempDir() {
    if (tempDir != null) {
      File tempDir = TempFiles.tempDir;
      if (tempDir != null) return tempDir;
    } else {
      File dir = null;
      if (!ProfilerConfig.isWindows) {
        File tmpDir = new File("/tmp");
        if (tmpDir.isDirectory() && tmpDir.canWrite()) {
          dir = tmpDir;
        }
      }
      TempFiles.tempDir = Defaults.firstNonNull(dir, ProfilerConfig.yjpConfigDir);
      File tempDir = TempFiles.tempDir;
      if (tempDir != null) return tempDir;
    }
    throw new IllegalStateException("Method must not return null");
  }
}
