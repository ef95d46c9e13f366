/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.runner;

import java.util.HashMap;
import javax.swing.JMenu;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.model.Project;

public final class Runner {
  private static final Runner runner = new Runner();
  private final JMenu runMenu = new JMenu("Run");
  private final RunnerOptions options = new RunnerOptions();
  private final HashMap<Class<?>, Object> starterFactories = new HashMap<>();

  public static Runner getRunner() {
    return runner;
  }

  public JMenu getRunMenu() {
    return runMenu;
  }

  public RunnerOptions getRunnerOptions() {
    return options;
  }

  public void registerStarterFactory(Class<?> nodeClass, Object factory) {
    starterFactories.put(nodeClass, factory);
  }

  /** A project runs its run configuration; another node runs when it is a Java source file. */
  public boolean couldNodeBeRunnable(Node node) {
    return node instanceof Project || node.getURL().getPath().endsWith(".java");
  }

  public boolean enableRunDebugActions(Context context, Object debugger) {
    Node node = RunProcess.getContextNodeForRun(context);
    return node != null && couldNodeBeRunnable(node);
  }

  public IdeAction getViewRunManagerAction() {
    return IdeAction.find("ViewRunManager");
  }

  public static final class RunnerOptions {
    private boolean runCurrentWorkingSet;

    public boolean isRunCurrentWorkingSet() {
      return runCurrentWorkingSet;
    }

    public void setRunCurrentWorkingSet(boolean value) {
      runCurrentWorkingSet = value;
    }
  }
}
