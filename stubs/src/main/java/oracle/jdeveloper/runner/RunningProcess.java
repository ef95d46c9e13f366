/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.jdeveloper.runner;

import java.awt.HeadlessException;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.runner.RunProcess;
import oracle.ide.runner.Starter;

/**
 * One run of a project. start() fills a missing workspace and project from the active ones, takes
 * the run configuration, asks checkStarter, then prints the java command line it would start.
 */
public class RunningProcess {
  private Context context;

  public RunningProcess(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public RunConfiguration getRunConfiguration() {
    return RunConfigurations.getActiveRunConfiguration(context.getProject());
  }

  protected boolean checkStarter(Starter starter, List errors) {
    return starter.getMainClass() != null;
  }

  public JdkDefinition getJdkDefinition() {
    return new JdkDefinition(context.getProject().getJdkHome());
  }

  public String getProcessLabelPrefix() {
    return "Running: ";
  }

  public Icon getIcon() {
    return null;
  }

  /** Returns the command line started, or null when the launch was refused. */
  public String start() {
    if (context == null) {
      context = new Context(Ide.getActiveWorkspace(), Ide.getActiveProject(), null, null);
    }
    if (context.getWorkspace() == null || context.getProject() == null) {
      context.setWorkspace(Ide.getActiveWorkspace());
      context.setProject(Ide.getActiveProject());
    }
    // A configuration that cannot be built still goes to checkStarter, which may say why.
    RunConfiguration configuration = null;
    RuntimeException failure = null;
    try {
      configuration = getRunConfiguration();
    } catch (RuntimeException e) {
      failure = e;
    }
    Node node = RunProcess.getContextNodeForRun(context);
    RunConfiguration target = RunConfigurations.getActiveRunConfiguration(context.getProject());
    String mainClass = node == null || node instanceof Project ? target.getMainClass() : mainClassOf(node);
    List<String> errors = new ArrayList<>();
    try {
      if (!checkStarter(new Starter(node, mainClass), errors)) {
        System.out.println("run: launch refused " + errors);
        return null;
      }
    } catch (HeadlessException e) {
      System.out.println("run: launch refused; the IDE shows a dialog here " + errors);
      return null;
    }
    if (failure != null) {
      System.out.println("run: failed: " + failure);
      return null;
    }
    String vm = configuration.getVMName().isEmpty() ? "" : "-" + configuration.getVMName() + " ";
    String commandLine = new File(getJdkDefinition().getJavaHome(), "bin/java") + " " + vm + configuration.getJavaOptions()
        + " -cp " + new File(toFile(context.getProject().getURL()), "classes") + " " + mainClass;
    System.out.println(getProcessLabelPrefix() + configuration.getName() + ": " + commandLine);
    return commandLine;
  }

  private String mainClassOf(Node node) {
    String path = toFile(node.getURL()).getPath();
    String root = toFile(context.getProject().getURL()).getPath();
    String relative = path.startsWith(root) ? path.substring(root.length() + 1) : new File(path).getName();
    relative = relative.startsWith("src/") ? relative.substring(4) : relative;
    return relative.replaceAll("\\.java$", "").replace('/', '.');
  }

  private static File toFile(URL url) {
    try {
      return new File(url.toURI());
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  public static final class JdkDefinition {
    private final File javaHome;

    JdkDefinition(File javaHome) {
      this.javaHome = javaHome;
    }

    public File getJavaHome() {
      return javaHome;
    }

    public URL getSDKBinDir() throws MalformedURLException {
      return new File(javaHome, "bin").toURI().toURL();
    }
  }
}
