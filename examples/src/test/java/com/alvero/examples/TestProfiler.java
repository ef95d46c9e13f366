package com.alvero.examples;

import com.alvero.Config;
import com.alvero.ideconfig.IdeSettings;
import java.io.File;

/** A profiler installation under the test ALVERO_HOME, as the profiler writes it. */
final class TestProfiler {
  /** Returns the 64-bit agent's path. */
  static String install() throws Exception {
    File dir = new File(Config.ALVERO_HOME, "profiler");
    File agent32 = new File(dir, "bin/linux-x86-32/libyjpagent.so");
    File agent64 = new File(dir, "bin/linux-x86-64/libyjpagent.so");
    // mkdirs and createNewFile return false rather than throw when the path already exists, so
    // installing twice under one home succeeds.
    agent32.getParentFile().mkdirs();
    agent64.getParentFile().mkdirs();
    agent32.createNewFile();
    agent64.createNewFile();
    IdeSettings.configFile.getParentFile().mkdirs();
    new IdeSettings(agent32.getPath(), agent64.getPath(), "", "", dir.getPath(), true).save();
    return agent64.getPath();
  }
}
