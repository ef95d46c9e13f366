package com.alvero.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvero.ideconfig.IdeSettings;
import com.alvero.ideplugin.PluginServer;
import com.alvero.jdeveloper11g2Plugin.MySettings;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Set;
import oracle.ide.Ide;
import oracle.ide.compiler.Compiler;
import oracle.ide.keyboard.XMLKeyStrokeContext;
import oracle.jdeveloper.runner.RunConfigurations;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import profilerui.ProfilerUi;

/** The JDeveloper extension's jobs, driven as the IDE and the profiler UI drive them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JDeveloperExampleTest {
  static JDeveloperExample ide;
  /**
   * The 64-bit agent path that TestProfiler.install returns; expected launch command lines are
   * built from it.
   */
  static String agent64;

  @BeforeClass
  public static void openProject() throws Exception {
    agent64 = TestProfiler.install();
    ide = new JDeveloperExample(new File("projects/app"));
  }

  /** Runs the user's actions and returns what the IDE printed. */
  static String user(String... actions) throws Exception {
    return captured(() -> {
      for (String a : actions) {
        // Each action goes through onEventThread in turn, so actions run one after another in the
        // given order.
        JDeveloperExample.onEventThread(() -> ide.handle(a));
      }
    });
  }

  static String captured(JDeveloperExample.Job job) throws Exception {
    // Every string contains the empty string, so the wait loop below ends at once and only the
    // job's own output is taken.
    return captured(job, "");
  }

  /** Runs the job, then waits, two minutes at most, until the IDE has printed {@code until}. */
  static String captured(JDeveloperExample.Job job, String until) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush is on, so each println reaches the byte buffer straight away and the wait loop can
    // see it.
    System.setOut(new PrintStream(bytes, true));
    try {
      job.run();
      // Polls every 100 ms. A timeout does not throw: the method returns whatever was printed, and
      // the caller's assertion then reports it.
      for (long end = System.currentTimeMillis() + 120000; !bytes.toString().contains(until) && System.currentTimeMillis() < end; ) {
        Thread.sleep(100);
      }
    } finally {
      // Restored in finally, so a job that throws does not leave System.out redirected for later
      // tests.
      System.setOut(out);
    }
    // Echoes the captured text to the real output, so it still appears in the test log.
    out.print(bytes);
    return bytes.toString();
  }

  static String ask(String... request) throws Exception {
    // A one-element array, because the lambda cannot assign to a local variable.
    String[] reply = new String[1];
    String printed = captured(() -> reply[0] = ProfilerUi.send(ProfilerUi.findPort(), request));
    String[] lines = printed.trim().split("\n");
    return reply[0] + " " + lines[lines.length - 1].replaceAll(".*/", "");
  }

  @Test
  public void job01StartsServerActionsAndKeys() throws Exception {
    assertEquals(PluginServer.getPort(), ProfilerUi.findPort());
    assertEquals("ok", ProfilerUi.send(PluginServer.getPort(), "handshake"));
    assertEquals("Profile app", JDeveloperExample.action("YJP.RunProjectCommand").getName());
    // Takes the registry's first context; the extension's key bindings are expected there, four
    // actions in all.
    XMLKeyStrokeContext keys = Ide.getKeyStrokeContextRegistry().getContexts().get(0);
    Set<?> actions = keys.getAllActions(true);
    assertTrue(actions.contains(JDeveloperExample.action("YJP.RunSelectionCommand")));
    assertEquals(4, actions.size());
  }

  @Test
  public void job02NavigatesOnProfilerRequests() throws Exception {
    assertEquals("1 App.java caret at offset 39, line 5", ask("class", "demo.App"));
    assertEquals("1 App.java caret at offset 124, line 12", ask("class", "demo.App", "count"));
    assertEquals("1 App.java caret at offset 201, line 18", ask("method", "demo.App", "run", "int", "java.lang.String[]"));
    assertEquals("1 App.java caret at offset 343, line 25", ask("method", "demo.App", "runAll", "java.util.List", "demo.App$Inner"));
    // The JVM names <init> for a constructor and <clinit> for the static initializer; both resolve
    // to their own offsets in App.java.
    assertEquals("1 App.java caret at offset 146, line 14", ask("method", "demo.App", "<init>", "int"));
    assertEquals("1 App.java caret at offset 89, line 8", ask("method", "demo.App", "<clinit>"));
    assertEquals("1 App.java go to line 20, column 0", ask("line", "demo.App", "20"));
    // Nested and anonymous names: the nested class itself, else the enclosing class.
    assertEquals("1 App.java caret at offset 542, line 34", ask("class", "demo.App$Inner", "depth"));
    assertEquals("1 App.java caret at offset 39, line 5", ask("class", "demo.App$1"));
    // Sent directly rather than through ask: an unknown class gets the reply "0" and prints no
    // navigation line.
    assertEquals("0", ProfilerUi.send(PluginServer.getPort(), "class", "demo.Missing"));

    // A line request moves the editor on the event thread, as the other requests do.
    PrintStream out = System.out;
    boolean[] onEventThread = new boolean[1];
    // The wrapper marks a "go to line" println that happens on the dispatch thread; |= keeps the
    // flag true once it has been set.
    System.setOut(new PrintStream(out, true) {
      @Override
      public void println(String line) {
        onEventThread[0] |= line.contains("go to line") && EventQueue.isDispatchThread();
        super.println(line);
      }
    });
    try {
      assertEquals("1", ProfilerUi.send(PluginServer.getPort(), "line", "demo.App", "20"));
    } finally {
      System.setOut(out);
    }
    assertTrue(onEventThread[0]);
  }

  @Test
  public void job03ProfilesTheProjectWithTheAgent() throws Exception {
    String printed = user("profile");
    // The launch carries the 64-bit agent with sampling and the Default session name.
    assertTrue(printed, printed.contains(" -client -agentpath:" + agent64 + "=sampling,sessionname=Default,profiler_dir="));
    assertTrue(printed, printed.contains(",ideport=" + PluginServer.getPort() + ",onexit=snapshot -Xmx256m -cp "));
    // Profiling records the configuration and project in the workspace as the most recently run
    // ones.
    assertEquals("Default", ide.workspace.getUserPropertiesOnly().getString("RunMRUConfigName"));
    assertEquals("app", ide.workspace.getUserPropertiesOnly().getString("RunMRUConfigProjectShortName"));
  }

  @Test
  public void job04ProfilesOneRunConfigurationFromTheSubmenu() throws Exception {
    String printed = user("profile-config Server");
    assertTrue(printed, printed.contains("Profiling: Server: ") && printed.contains("sessionname=Server,") && printed.endsWith(" -Dport=8080 -cp " + ide.folder + "/classes demo.Server\n"));
    assertEquals("Server", RunConfigurations.getActiveRunConfiguration(ide.project).getName());
    // Switches back to Default, so later tests launch the same configuration that job03 did.
    user("profile-config Default");
  }

  @Test
  public void job05ProfilesAFile() throws Exception {
    String printed = user("select src/demo/Server.java", "actions");
    assertTrue(printed, printed.contains("run menu: Profile Server.java\n"));
    printed = user("profile-file src/demo/Server.java");
    assertTrue(printed, printed.startsWith("run menu item: Profile Server.java\n") && printed.endsWith("/classes demo.Server\n"));
    // Not a class: the item stays disabled and nothing starts.
    assertEquals("run menu item: Profile File (disabled)\n", user("profile-file run-configurations.txt"));
  }

  @Test
  public void job06ProfilesFromAProjectContextMenu() throws Exception {
    String printed = user("context project");
    assertTrue(printed, printed.contains("context menu item: Profile\n") && printed.endsWith("/classes demo.App\n"));
  }

  @Test
  public void job07StoresSettingsPerProject() throws Exception {
    String printed = user("settings startup=12");
    // Before the edit, the page shows only the additional-options2 entry; its "=" is escaped as in
    // a properties file.
    assertTrue(printed, printed.contains("settings page shows: additional-options2=onexit\\=snapshot\n"));
    assertEquals("additional-options2=onexit\\=snapshot\nstartup=12\n", MySettings.getInstance(ide.project).getExternalizedOptions());
    printed = user("settings", "profile");
    assertTrue(printed, printed.contains("settings page shows: additional-options2=onexit\\=snapshot\nstartup=12\n"));
    // With startup=12 stored, the launch uses tracing instead of the sampling seen in job03.
    assertTrue(printed, printed.contains("=tracing,sessionname=Default"));
    // Clears the stored options so later launches go back to the defaults.
    MySettings.getInstance(ide.project).setExternalizedOptions("");
  }

  @Test
  public void job08KeepsActionsCurrent() throws Exception {
    // A new selection refreshes the actions, the last used configuration's label among them.
    String printed = user("profile-config Server", "select project", "actions");
    assertTrue(printed, printed.contains("toolbar: Profile app\n") && printed.contains("  menu: app:Server\n"));
    printed = user("build-start", "actions");
    assertTrue(printed, printed.contains("toolbar: Profile app (disabled)\n") && printed.contains("run menu: Profile File (disabled)\n"));
    // Between build-start and build-finish the compiler reports busy, and that is when the actions
    // above show as disabled.
    assertTrue(Compiler.getCompiler().isBusy(null));
    printed = user("build-finish", "actions");
    assertTrue(printed, printed.contains("toolbar: Profile app\n"));
    // No active view: nothing to refresh against, and nothing fails, the active project's change
    // among them.
    JDeveloperExample.onEventThread(() -> {
      Ide.getMainWindow().setLastActiveView(null);
      Ide.setActiveProject(ide.project);
    });
    // Restores the view, so later actions have one to refresh against.
    JDeveloperExample.onEventThread(() -> Ide.getMainWindow().setLastActiveView(ide.view));
    user("profile-config Default");
  }

  @Test
  public void job09RefusesALaunch() throws Exception {
    // Without the settings file, the launch is refused; the finally block reinstalls the profiler
    // so later tests can launch.
    IdeSettings.configFile.delete();
    try {
      String printed = user("profile");
      assertTrue(printed, printed.contains("launch refused") && !printed.contains("-agentpath"));
    } finally {
      TestProfiler.install();
    }
    // A JDK home that does not exist also refuses the launch; the running JDK's home is put back
    // in finally.
    ide.project.setJdkHome(new File("/no/such/jdk"));
    try {
      String printed = user("profile");
      assertTrue(printed, printed.contains("launch refused") && !printed.contains("-agentpath"));
    } finally {
      ide.project.setJdkHome(new File(System.getProperty("java.home")));
    }
  }

  @Test
  public void job10ShutdownDetachesTheListeners() throws Exception {
    // Exactly one system observer is attached before exit and none after it, together with the
    // view and build listeners.
    assertEquals(1, Ide.getSystem().getObserverCount());
    user("exit");
    assertEquals(0, Ide.getSystem().getObserverCount());
    assertEquals(0, Ide.getMainWindow().getActiveViewListenerCount());
    assertEquals(0, Compiler.getCompiler().getBuildSystemListenerCount());
    // After exit, handle returns false even for a second "exit".
    assertFalse(ide.handle("exit"));
  }
}
