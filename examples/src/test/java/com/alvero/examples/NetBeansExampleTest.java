/*
 * Tests of the NetBeans module through NetBeansExample, reusing JDeveloperExampleTest.captured to
 * collect what the module prints. startModule installs the test profiler, builds the module and
 * opens projects/app once, before any test. user passes one action string to the module. The tests
 * cover the plugin server, navigation in the indexed sources, the options page, Java EE server
 * launches with JDK detection, platform lookup by Ant name and a Maven launch. Tests that change
 * stored options or static flags reset them before they finish.
 */
package com.alvero.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.PluginServer;
import com.alvero.plugin.netbeans70.JeeProfiler;
import com.alvero.plugin.netbeans70.navigate.NetBeansProjects;
import com.alvero.plugin.netbeans70.settings.AlveRoProfilerSettings2;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.netbeans.api.java.platform.JavaPlatform;
import org.netbeans.modules.j2ee.deployment.profiler.api.ProfilerSupport;
import org.netbeans.modules.j2ee.deployment.profiler.spi.Profiler;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.Lookup;
import profilerui.ProfilerUi;

/** The NetBeans module's jobs, as far as they run outside the IDE. */
public class NetBeansExampleTest {
  static NetBeansExample ide;
  static String agent64;

  @BeforeClass
  public static void startModule() throws Exception {
    agent64 = TestProfiler.install();
    ide = new NetBeansExample();
    // Opened here so that navigation and the Maven launch find demo.App in an open project.
    user("open projects/app");
  }

  static String user(String action) throws Exception {
    return JDeveloperExampleTest.captured(() -> ide.handle(action));
  }

  @Test
  public void installerStartsThePluginServer() throws Exception {
    assertEquals(PluginServer.getPort(), ProfilerUi.findPort());
    assertEquals("ok", ProfilerUi.send(PluginServer.getPort(), "handshake"));
  }

  @Test
  public void navigatesInTheOpenProjectsIndexedSources() throws Exception {
    int port = PluginServer.getPort();
    // "1" means the request resolved and the editor moved; "0" means nothing was found.
    assertEquals("1", ProfilerUi.send(port, "class", "demo.App", "count"));
    assertEquals("1", ProfilerUi.send(port, "line", "demo.App", "20"));
    assertEquals("0", ProfilerUi.send(port, "class", "demo.Missing"));
    // The method itself resolves, not its class: its parameter types resolve against the JDK.
    IdeLogger.consoleOutput = true;
    try {
      String printed = JDeveloperExampleTest.captured(() -> assertEquals("1", ProfilerUi.send(port, "method", "demo.App", "run", "int", "java.lang.String[]")));
      assertTrue(printed, printed.contains("targetElement = run(int,java.lang.String[])"));
    } finally {
      IdeLogger.consoleOutput = false;
    }
  }

  @Test
  public void optionsPageLoadsEditsAndStoresTheSettings() throws Exception {
    // Seeds the stored options, so the page loads startup=12 before the edit.
    AlveRoProfilerSettings2.setExternalizedOptions("startup=12\n");
    String printed = user("options launch-ui=false");
    assertTrue(printed, printed.startsWith("options page: AlveRo Profiler (AlveRo Java Profiler Integration), icon 16x16\n"));
    assertTrue(printed, printed.contains("page shows: additional-options2=onexit\\=snapshot\nstartup=12\n"));
    assertTrue(printed, printed.contains("changed: true\n"));
    // The stored text holds the edit, launch-ui=false, beside additional-options2; startup=12 is
    // no longer there.
    assertEquals("additional-options2=onexit\\=snapshot\nlaunch-ui=false\n", AlveRoProfilerSettings2.getExternalizedOptions());
    AlveRoProfilerSettings2.setExternalizedOptions("");
  }

  @Test
  public void javaEeServerStartsWithTheAgent() throws Exception {
    String printed = user("server-profile demo:server");
    assertTrue(printed, printed.startsWith("profiler wrapped: true\n"));
    assertTrue(printed, printed.contains("server demo:server starts on JDK 17 with -agentpath:" + agent64 + "=sampling,sessionname="));
    assertTrue(printed, printed.contains(",onexit=snapshot,delay=10000 -Dcom.sun.enterprise.server.ss.ASQuickStartup=false\n"));
    assertTrue(printed, printed.contains("profiler state: " + ProfilerSupport.STATE_RUNNING + "\n"));
    assertTrue(Lookup.getDefault().lookup(Profiler.class) instanceof JeeProfiler);

    // A listener added after the server stopped still hears it.
    Profiler profiler = Lookup.getDefault().lookup(Profiler.class);
    JeeProfiler.enabled = false;
    List<String> seen = new ArrayList<>();
    try {
      // The listener records each status message and wakes the waiting thread below.
      profiler.shutdown().addProgressListener(e -> {
        synchronized (seen) {
          seen.add(e.getDeploymentStatus().getMessage());
          seen.notifyAll();
        }
      });
    } finally {
      // Set back in finally, so later server launches see the flag true even if adding the
      // listener throws.
      JeeProfiler.enabled = true;
    }
    synchronized (seen) {
      // Waits at most 10 s in 100 ms slices; wait releases the lock so the listener can add its
      // message.
      long end = System.currentTimeMillis() + 10000;
      while (seen.isEmpty() && System.currentTimeMillis() < end) {
        seen.wait(100);
      }
    }
    // A re-fire posted by an earlier late listener may reach this one too.
    assertFalse(seen.isEmpty());
    // Only the first message is checked, because more may arrive.
    assertEquals("Server stopped", seen.get(0));
  }

  @Test
  public void glassFishAndWebLogicRunOnTheJdkTheirOwnSettingsName() throws Exception {
    String jdk = System.getProperty("java.home");
    // Swaps the architecture folder of TestProfiler's layout, turning
    // bin/linux-x86-64/libyjpagent.so into bin/linux-x86-32/libyjpagent.so.
    String agent32 = agent64.replace("x86-64", "x86-32");
    // java.platform names the JDK for this instance; the JDK the tests run on is expected to get
    // the 64-bit agent.
    String printed = user("server-profile demo:testhk2 java.platform=" + jdk);
    assertTrue(printed, printed.contains(" with -agentpath:" + agent64 + "="));
    assertTrue(printed, printed.contains(",onexit=snapshot,delay=10000\n"));
    // A JDK that isn't there: nothing is detected, and the 32-bit agent is the default.
    printed = user("server-profile demo:testhk2 java.platform=" + jdk + "/missing");
    assertTrue(printed, printed.contains(" with -agentpath:" + agent32 + "="));

    File domain = Files.createTempDirectory("domain").toFile();
    new File(domain, "bin").mkdir();
    // A domain script whose JAVA_HOME is missing and whose BEA_JAVA_HOME is the running JDK.
    Files.write(new File(domain, "bin/setDomainEnv.sh").toPath(),
        ("JAVA_HOME=\"/missing\"\nBEA_JAVA_HOME=\"" + jdk + "\"\nexport BEA_JAVA_HOME\n").getBytes());
    // No vendor: the domain's JAVA_HOME, here missing.
    printed = user("server-profile demo:testwl domainRoot=" + domain);
    assertTrue(printed, printed.contains(" with -agentpath:" + agent32 + "="));
    // The domain root stays with the instance.
    printed = user("server-profile demo:testwl vendor=Oracle");
    // With vendor Oracle, the domain's BEA_JAVA_HOME is read instead of its missing JAVA_HOME, so
    // the 64-bit agent follows.
    assertTrue(printed, printed.contains(" with -agentpath:" + agent64 + "="));
    assertTrue(printed, printed.contains(",delay=10000 -Dcom.sun.enterprise.server.ss.ASQuickStartup=false\n"));
  }

  @Test
  public void platformHelpersFindPlatformsByAntName() {
    // null, "default" and "default_platform" all map to the default platform; an Ant name that is
    // not registered gives null.
    assertSame(JavaPlatform.getDefault(), NetBeansProjects.findPlatformByAntName(null));
    assertSame(JavaPlatform.getDefault(), NetBeansProjects.findPlatformByAntName("default"));
    assertSame(JavaPlatform.getDefault(), NetBeansProjects.findPlatformByAntName("default_platform"));
    assertNull(NetBeansProjects.findPlatformByAntName("JDK_1.6"));
  }

  @Test
  public void mavenLaunchRunsMavenWithTheAgentFirst() throws Exception {
    // A folder that is not an open Maven project gets no Profile item and starts nothing.
    assertEquals("no Profile item: projects/tools is not an open Maven project\n", user("maven projects/tools"));
    // Maven's last line for the failed run, so none of its output is left to reach the next test.
    String printed = JDeveloperExampleTest.captured(() -> ide.handle("maven projects/app"), "[Help 1]");
    // The agent is passed to the program's JVM through exec.vmArgs, with the project name as the
    // session name.
    assertTrue(printed, printed.contains(" -Dexec.vmArgs='-agentpath:" + agent64 + "=sampling,sessionname=app,"));
    // The test's agent is an empty file: java stops at it, before the main class.
    assertTrue(printed, printed.contains("Could not find agent library " + agent64));
  }
}
