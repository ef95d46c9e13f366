/*
 * Runs the IDE extension from the command line. After the extension's Main.initialize, the
 * constructor builds a workspace and project for one folder, adds the run configurations listed in
 * the folder's run-configurations.txt, and opens the project on the event thread. main runs each
 * input line's handle through onEventThread, which also waits for a named background thread and
 * for the work that thread queued. handle performs the extension's actions by command name,
 * selects files, shows context menus, and fills the settings page through a callback on the
 * properties dialog.
 */
package com.alvero.examples;

import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;
import com.alvero.jdeveloper11g2Plugin.Main;
import com.alvero.jdeveloper11g2Plugin.MySettings;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.compiler.Compiler;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.model.panels.ProjectPropertiesDialog;
import oracle.ide.view.View;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.RunConfigurations;

/**
 * Does JDeveloper's part: starts the extension as the IDE does, opens the project folder named on
 * the command line, and turns each line of standard input into the user's action.
 */
public final class JDeveloperExample {
  final File folder;
  final Workspace workspace;
  final Project project;
  final View view;

  public JDeveloperExample(File folder) throws Exception {
    // Canonical, so the workspace file name and every node URL come from the folder's real path.
    this.folder = folder.getCanonicalFile();
    new Main().initialize();
    URL url = this.folder.toURI().toURL();
    // The workspace file is resolved inside the folder and named after it, e.g. app/app.jws.
    workspace = new Workspace(new URL(url, this.folder.getName() + ".jws"));
    project = new Project(url);
    RunConfigurations configurations = RunConfigurations.getInstance(project);
    for (String line : Files.readAllLines(new File(this.folder, "run-configurations.txt").toPath())) {
      // Each line is split at its first two bars, so the third field may contain bars; a line with
      // fewer than three fields throws ArrayIndexOutOfBoundsException.
      String[] parts = line.split("\\|", 3);
      configurations.add(new RunConfiguration(parts[0], parts[1], parts[2]));
    }
    // A context with no event; the actions below run in this view's context.
    view = new View(new Context(workspace, project, project, null));
    Ide.setActiveWorkspace(workspace);
    // Making the view active and opening the project happen on the event thread, followed by the
    // same wait for queued work as every action.
    onEventThread(() -> {
      Ide.getMainWindow().setLastActiveView(view);
      project.open();
      Ide.setActiveProject(project);
    });
    System.out.println("opened " + project.getShortLabel() + " with " + configurations.getVisibleRunConfigurations().length + " run configurations");
  }

  static IdeAction action(String commandName) {
    // Looks an action up by its command name, through the command id for that name.
    return IdeAction.get(Ide.findOrCreateCmdID(commandName));
  }

  Node node(String path) throws IOException {
    // 'project' stands for the project itself; any other path is relative to the folder and gives
    // the node already known for that URL, or a new Node for it.
    if (path.equals("project")) {
      return project;
    }
    URL url = new File(folder, path).toURI().toURL();
    Node node = NodeFactory.find(url);
    return node != null ? node : new Node(url);
  }

  /** One user action; true until the IDE exits. */
  public boolean handle(String line) throws Exception {
    String[] words = line.trim().split("\\s+", 2);
    String argument = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "profile":
        // Runs the project as the toolbar button does, in the view's current context.
        action("YJP.RunProjectCommand").performAction(view.getContext());
        break;
      case "profile-last":
        action("YJP.RunMRUConfiguration_ID").performAction(view.getContext());
        break;
      case "profile-config":
        // Only menu entries that are not null, whose name equals the argument and whose UserData
        // is a run configuration are run; an unknown name runs nothing, and several entries with
        // that name each run.
        for (IdeAction a : (IdeAction[]) action("YJP.RunProjectCommand").getValue("ActionMenuActions")) {
          if (a != null && argument.equals(a.getName()) && a.getValue("UserData") instanceof RunConfiguration) {
            a.performAction(view.getContext());
          }
        }
        break;
      case "select":
        // Only the view's context changes here; later actions take the selection from it.
        view.select(new Context(workspace, project, node(argument), null));
        break;
      case "profile-file":
        view.select(new Context(workspace, project, node(argument), null));
        // The run menu item is brought up to date for the new selection and runs only if it ends
        // up enabled.
        pick("run menu", action("YJP.RunSelectionCommand"), view.getContext());
        break;
      case "context":
        // A pressed mouse event with the popup trigger flag set, carried by the context as its
        // event.
        MouseEvent click = new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, true);
        Context context = new Context(workspace, project, node(argument), click);
        ContextMenu.show(context);
        // On the project node the project item of the context menu is picked; on any other node,
        // the same selection item the run menu uses.
        pick("context menu", action(context.getNode() instanceof Project ? "YJP.ContextMenuRunProject" : "YJP.RunSelectionCommand"), context);
        break;
      case "settings":
        // Set before the action runs, so the page is ready when the dialog calls back. The
        // callback finds the SettingsPanel among the page's components, prints it, and gives it
        // the typed settings when there is an argument.
        ProjectPropertiesDialog.user = page -> {
          SettingsPanel panel = find(page, SettingsPanel.class);
          System.out.println("settings page shows: " + panel.getSettings().toPropertiesString().trim());
          if (!argument.isEmpty()) {
            panel.setSettings(new ProfilerSettings(argument.replace("\\n", "\n")));
          }
        };
        action("YJP.ManageProfilerSettings").performAction(view.getContext());
        // Read after the action returns, so it shows what the dialog stored for this project.
        System.out.println("stored settings: " + MySettings.getInstance(project).getExternalizedOptions().trim());
        break;
      case "build-start":
        // Starting and finishing a build are separate actions, so other actions can be tried while
        // a build is under way.
        Compiler.getCompiler().startBuild(view.getContext());
        break;
      case "build-finish":
        Compiler.getCompiler().finishBuild();
        break;
      case "actions":
        printActions();
        break;
      case "exit":
        // When ExitCommand.exit() returns true, handle returns false and input stops; otherwise
        // the IDE keeps running.
        return !ExitCommand.exit();
      default:
        System.out.println("unknown action: " + line);
    }
    return true;
  }

  void printActions() {
    IdeAction profile = action("YJP.RunProjectCommand");
    System.out.println("toolbar: " + describe(profile));
    // A null entry in the button's menu is printed as ----.
    for (IdeAction a : (IdeAction[]) profile.getValue("ActionMenuActions")) {
      System.out.println("  menu: " + (a == null ? "----" : describe(a)));
    }
    // The IDE brings a menu item up to date when it shows the menu.
    IdeAction profileFile = action("YJP.RunSelectionCommand");
    profileFile.updateAction(view.getContext());
    System.out.println("run menu: " + describe(profileFile));
  }

  /** Picks a menu item, brought up to date as the IDE does when it shows the menu, if it is enabled. */
  static void pick(String menu, IdeAction item, Context context) {
    item.updateAction(context);
    System.out.println(menu + " item: " + describe(item));
    // A disabled item is printed with (disabled) and is not performed.
    if (item.isEnabled()) {
      item.performAction(context);
    }
  }

  static String describe(IdeAction a) {
    return a.getName() + (a.isEnabled() ? "" : " (disabled)");
  }

  /**
   * Depth-first search through the children in order; gives c itself when it matches, otherwise
   * the first match found, or null.
   */
  static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  interface Job {
    void run() throws Exception;
  }

  /** Runs on the event thread, as the IDE runs the user's actions, then waits for what they queued. */
  static void onEventThread(Job job) throws Exception {
    // The job's exception is caught on the event thread, kept in this one-slot array, and rethrown
    // unchanged on the calling thread.
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        job.run();
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) {
      throw failure[0];
    }
    // Let what the action started in the background (a build waiter) post its work, then run it.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      // Joins every live thread with this name; threads started after this snapshot of live
      // threads are not waited for.
      if (t.getName().equals("YJPProfilerRunnerWaitForCompiler")) {
        t.join();
      }
    }
    // An empty task queued last, so its return means everything queued before it has run.
    SwingUtilities.invokeAndWait(() -> {});
  }

  public static void main(String[] args) throws Exception {
    // Needs exactly one folder; otherwise prints the usage and exits with code 2.
    if (args.length != 1) {
      System.out.println("usage: JDeveloperExample PROJECT_FOLDER < actions");
      System.exit(2);
    }
    JDeveloperExample ide = new JDeveloperExample(new File(args[0]));
    UserActions.run(line -> {
      // handle runs inside the event-thread job, so its result comes back through this one-element
      // array.
      boolean[] result = new boolean[1];
      onEventThread(() -> result[0] = ide.handle(line));
      return result[0];
    });
  }
}
