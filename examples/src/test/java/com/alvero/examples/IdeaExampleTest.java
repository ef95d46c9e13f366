/*
 * Tests drive the IDEA plugin example over the real IntelliJ core, either as profiler UI requests
 * sent to the plugin server's port or as user action lines handed to the IDE. One-time setup
 * installs a test profiler and opens two projects, app and tools, into the static fields that
 * every test shares. The ask helper condenses the printed editor openings into short "project
 * File.java position;" entries and appends them to the reply. Tests that change global state (the
 * project-name filter, the settings file) put it back in a finally block.
 */
package com.alvero.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvero.Config;
import com.alvero.idea14_1Plugin.MyRunner;
import com.alvero.ideconfig.IdeSettings;
import com.alvero.ideplugin.PluginServer;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;
import profilerui.ProfilerUi;

/** The IDEA plugin's jobs over the real IntelliJ core, driven as the IDE and the profiler UI drive them. */
public class IdeaExampleTest {
  static IdeaExample ide;
  static String agent64;

  /**
   * Runs once before any test, so the navigation replies below list an editor from each opened
   * project.
   */
  @BeforeClass
  public static void openProjects() throws Exception {
    // Keeps the agent path that launched command lines must carry after -agentpath:.
    agent64 = TestProfiler.install();
    ide = new IdeaExample(Arrays.asList(new File("projects/app"), new File("projects/tools")));
  }

  /** Sends a profiler UI request; returns the reply and the editors the IDE opened for it. */
  static String ask(String... request) throws Exception {
    // A one-element array lets the lambda store the reply, since a captured local must be
    // effectively final.
    String[] reply = new String[1];
    String printed = JDeveloperExampleTest.captured(() -> {
      reply[0] = ProfilerUi.send(PluginServer.getPort(), request);
      // The empty task returns only after events already queued on the Swing thread have run, so
      // editors opened in reaction to the request are printed before capturing stops.
      SwingUtilities.invokeAndWait(() -> {});
    });
    return reply[0] + printed.replaceAll("editor \\[(\\w+)\\]: \\S*/(\\w+\\.java) at ", "$1 $2 ").replaceAll("attention requested for \\w+\n", "").replace('\n', ';');
  }

  /**
   * Ignores the boolean from handle and returns only what the action printed.
   */
  static String user(String action) throws Exception {
    return JDeveloperExampleTest.captured(() -> ide.handle(action));
  }

  @Test
  public void startsTheServerAndLogsTheIdeVersion() throws Exception {
    assertEquals("ok", ProfilerUi.send(ProfilerUi.findPort(), "handshake"));
    String log = new String(Files.readAllBytes(new File(Config.configDir, "log/ide-plugin.log").toPath()));
    assertTrue(log.contains("IDEA version: 14.1.4"));
  }

  @Test
  public void goesToClassFieldAndAnonymousClassInEveryProject() throws Exception {
    assertEquals("1app App.java offset 136, line 12;tools App.java offset 125, line 4;", ask("class", "demo.App", "count"));
    assertEquals("1app App.java offset 416, line 26;", ask("class", "demo.App$1"));
    assertEquals("1app App.java offset 754, line 44;", ask("class", "demo.App$2$1"));
    // A class not found in either project gives "0" and opens no editor.
    assertEquals("0", ask("class", "demo.Missing"));
  }

  @Test
  public void goesToMethodThenLine() throws Exception {
    // The class is in both projects; only app's has the method, so tools opens at the class.
    assertEquals("1app App.java offset 212, line 18;tools App.java offset 125, line 4;", ask("method", "demo.App", "run", "int", "java.lang.String[]"));
    // With "at", a line inside the method body opens a second app editor at that line, column 0.
    assertEquals("1app App.java offset 212, line 18;app App.java line 20, column 0;tools App.java offset 125, line 4;",
        ask("method", "demo.App", "run", "int", "java.lang.String[]", "at", "App.java:20"));
    // Outside the body the line is not shown.
    assertEquals("1app App.java offset 212, line 18;tools App.java offset 125, line 4;", ask("method", "demo.App", "run", "int", "java.lang.String[]", "at", "App.java:30"));
    assertEquals("1app App.java offset 355, line 25;tools App.java offset 125, line 4;", ask("method", "demo.App", "runAll", "java.util.List", "demo.App$Inner"));
    assertEquals("1app App.java offset 153, line 14;tools App.java offset 125, line 4;", ask("method", "demo.App", "<init>", "int"));
    // A Kotlin source goes by line.
    assertEquals("1app App.java line 22, column 0;tools App.java line 22, column 0;", ask("method", "demo.App", "run", "at", "App.kt:22"));
  }

  @Test
  public void goesToLineAndFiltersByProject() throws Exception {
    assertEquals("1app App.java line 20, column 0;tools App.java line 20, column 0;", ask("line", "demo.App", "20"));
    // Filters opening to the tools project. The finally block sends an empty name so later tests
    // see both projects again.
    assertEquals("OK", ProfilerUi.send(PluginServer.getPort(), "text", "set_ide_project_name tools"));
    try {
      assertEquals("1tools App.java line 3, column 0;", ask("line", "demo.App", "3"));
    } finally {
      ProfilerUi.send(PluginServer.getPort(), "text", "set_ide_project_name ");
    }
  }

  @Test
  public void profilesAJavaRunConfiguration() throws Exception {
    // canRun accepts only the "Profile " executor id, trailing space included, and a Java run
    // configuration.
    MyRunner runner = (MyRunner) ide.runners.get(0);
    IdeaExample.JavaRun run = new IdeaExample.JavaRun(ide.projects.get(0), "Default", "demo.App");
    assertTrue(runner.canRun("Profile ", run));
    assertFalse(runner.canRun("Run", run));
    assertFalse(runner.canRun("Profile ", new RemoteConfiguration(ide.projects.get(0), "Attach")));
    assertFalse(runner.canRun("Profile ", new ExternalSystemRunConfiguration(ide.projects.get(0), "Build", "gradle run")));

    String printed = user("profile Default demo.App");
    // The agent options carry sampling mode, the project name and the run configuration's name as
    // the session name.
    assertTrue(printed, printed.contains("/bin/java -agentpath:" + agent64 + "=sampling,_ide_project_name=app,sessionname=Default,profiler_dir="));
    assertTrue(printed, printed.contains(",ideport=" + PluginServer.getPort() + ",onexit=snapshot demo.App\n"));

    // With the settings file gone, profiling fails with a message, and reinstalling restores the
    // file for the other tests.
    IdeSettings.configFile.delete();
    try {
      printed = user("profile Default demo.App");
      assertTrue(printed, printed.startsWith("Cannot start: No valid Zorvex Java Profiler plugin configuration settings are found"));
    } finally {
      TestProfiler.install();
    }
  }

  @Test
  public void profilesAGradleRunThroughTheAgentSetupKey() throws Exception {
    String printed = user("profile-external Build gradle run");
    assertTrue(printed, printed.startsWith("external system run: gradle run with JVM options -agentpath:" + agent64 + "=sampling,_ide_project_name=app,sessionname=Build,"));
    // A remote configuration is refused with a message rather than profiled.
    assertEquals("Profile is not available for Attach\n", user("profile-remote Attach"));
  }

  @Test
  public void settingsEditorAndXmlRoundTrip() throws Exception {
    // Saving stores the options as one value whose line breaks are written as &#xA;, so reopening
    // Traced shows startup=12 on its own line.
    String printed = user("settings Traced startup=12");
    assertTrue(printed, printed.contains("settings editor shows: additional-options2=onexit\\=snapshot\n"));
    assertTrue(printed, printed.contains("saved: <RunnerSettings><option name=\"myExternalizedOptions\" value=\"additional-options2=onexit\\=snapshot&#xA;startup=12&#xA;\" /></RunnerSettings>"));
    printed = user("settings Traced");
    assertTrue(printed, printed.contains("settings editor shows: additional-options2=onexit\\=snapshot\nstartup=12\n"));
    // The saved Traced settings make the launch use tracing instead of sampling.
    assertTrue(user("profile Traced demo.App").contains("=tracing,_ide_project_name=app,sessionname=Traced,"));
  }
}
