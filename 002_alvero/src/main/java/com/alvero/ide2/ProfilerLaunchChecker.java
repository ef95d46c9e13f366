/*
 * Returns a user-facing error text for the first problem found before a profiled launch, or null
 * when there is none. It checks, in order, for settings that fail to load, a missing 32-bit or
 * 64-bit agent library, and a missing profiler directory.
 */
package com.alvero.ide2;

import com.alvero.ide.IdeSettings;

import java.io.File;

public final class ProfilerLaunchChecker {
  public static String getLaunchError() {
    IdeSettings s = IdeSettings.load();

    if (s == null) {
      return "No valid " + "Acme Java Profiler" + " plugin configuration settings are found:\n"
          + "file " + IdeSettings.ide2019File.getAbsolutePath() + " is missing or is obsolete\n"
          + " \nTo solve the problem:\n"
          + "1) Launch " + "Acme Java Profiler" + "\n"
          + "2) Run \"Tools | Integrate with IDE...\"";
    }

    // Both agent variants are checked, whatever bitness the user picked.
    String e = getAgentLibraryError(s, false);
    if (e != null) return e;

    e = getAgentLibraryError(s, true);
    if (e != null) return e;

    String profilerDir = s.profilerDir;
    // Checked only after both agent libraries exist, so a missing agent is reported first.
    if (!new File(profilerDir).isDirectory()) {
      return "Cannot launch " + "Acme Java Profiler" + ":\n"
          + "Profiler directory " + profilerDir + " does not exist.\n"
          + " \nTo solve the problem:\n"
          + "1) Make sure " + "Acme Java Profiler" + " is properly installed\n"
          + "2) Launch " + "Acme Java Profiler" + "\n"
          + "3) Run \"Tools | Integrate with IDE...\"";
    }

    return null;
  }

  /**
   * Builds the message with a leading newline, and returns null when the library file exists.
   */
  private static String getAgentLibraryError(IdeSettings s, boolean is64Bit) {
    File agentLibrary = new File(s.getAgentPath(is64Bit));

    if (!agentLibrary.exists()) {
      return "\nProfiler agent library not found: " + agentLibrary.getAbsolutePath() + "\n"
          + " \nTo solve the problem:\n"
          + "1) Make sure " + "Acme Java Profiler" + " is properly installed\n"
          + "2) Launch " + "Acme Java Profiler" + "\n"
          + "3) Run \"Tools | Integrate with IDE...\"";
    }

    return null;
  }

}
