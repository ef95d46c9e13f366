/*
 * Appends timestamped messages, each tagged with the calling class, to ide-plugin.log under the
 * profiler config directory, or prints them when verbose is set. logTagged, logWithException and
 * logThrowable each format their input and pass it to log.
 */
package com.alvero.ide2;

import com.alvero.ProfilerConfig;
import com.alvero.util.FileUtils;
import com.alvero.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class PluginLog {
  /**
   * When <b>true</b>, messages are printed to standard output instead of the log file.
   */
  public static boolean verbose = false;

  public static void logTagged(String tag, String message) {
    if (tag == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (message == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    log('[' + tag + "]: " + message);
  }

  public static void logWithException(String message, Throwable throwable) {
    if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (throwable == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // The message becomes the tag, giving "[message]: <stack trace>".
    logTagged(message, Utils.stackTraceToString(throwable));
  }

  public static void log(String message) {
    if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    String str = new Date() + " " + getCallerClassName() + ": " + message + '\n';
    if (verbose) {
      System.out.println(str);
    } else {
      // Directory creation is attempted on every write.
      File dir = new File(ProfilerConfig.configDir, "log");
      FileUtils.createDirectories(dir);
      // Write failures are swallowed, so an IOException does not escape a log call.
      try {
        FileUtils.appendTextPlatformNewlines(new File(dir, "ide-plugin.log"), str);
      } catch (IOException ignored) {
      }
    }
  }

  public static void logThrowable(Throwable throwable) {
    if (throwable == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    log(Utils.stackTraceToString(throwable));
  }

  // first class on the stack other than this one
  private static String getCallerClassName() {
    StackTraceElement[] s = new Exception().getStackTrace();
    // Frame 0 is this method, so its class is PluginLog. Frames from nested log calls are skipped
    // until the first class outside PluginLog is found, and "" is returned if there is none.
    String excludeClassName = s[0].getClassName();
    for (StackTraceElement e : s) {
      String className = e.getClassName();
      if (!excludeClassName.equals(className)) {
        return className;
      }
    }
    return "";
  }
}
