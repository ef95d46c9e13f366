package com.alvero.ideplugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdeLaunchCheckTest {
  @Test
  public void describesAMissingSettingsFileOrAgent() throws Exception {
    // With no settings file, the problem text asks for it.
    TestInstallation.uninstall();
    assertTrue(IdeLaunchCheck.describeLaunchProblem().contains("is missing or is obsolete"));

    TestInstallation.install(false);
    // null means nothing stops a launch.
    assertNull(IdeLaunchCheck.describeLaunchProblem());

    TestInstallation.AGENT_64.delete();
    // The message names the missing agent by absolute path.
    assertTrue(IdeLaunchCheck.describeLaunchProblem().contains("Profiler agent library not found: " + TestInstallation.AGENT_64.getAbsolutePath()));
    // Restores the agent so later tests find a complete installation.
    TestInstallation.install(false);
  }
}
