package com.alvero.ideplugin;

import com.alvero.Config;
import com.alvero.ideconfig.IdeSettings;
import java.io.File;
import java.io.IOException;

/** Writes or removes the profiler's IDE settings file under the test ALVERO_HOME. */
public final class TestInstallation {
  /**
   * The folder name holds a space, which the agent path tests need for their space escaping.
   */
  public static final File DIR = new File(Config.ALVERO_HOME, "profiler home");
  public static final File AGENT_32 = new File(DIR, "bin/linux-x86-32/libyjpagent.so");
  public static final File AGENT_64 = new File(DIR, "bin/linux-x86-64/libyjpagent.so");

  /** A complete installation: both agents and the profiler folder exist. */
  public static void install(boolean askForBitness) throws IOException {
    AGENT_32.getParentFile().mkdirs();
    AGENT_64.getParentFile().mkdirs();
    // Empty files are enough: the checks only ask whether the agents exist.
    AGENT_32.createNewFile();
    AGENT_64.createNewFile();
    IdeSettings.configFile.getParentFile().mkdirs();
    // save() writes IdeSettings.configFile, whose folder was created above.
    new IdeSettings(AGENT_32.getPath(), AGENT_64.getPath(), "test", "1", DIR.getPath(), askForBitness).save();
  }

  public static void uninstall() {
    // Only the settings file goes; the agent files stay.
    IdeSettings.configFile.delete();
  }
}
