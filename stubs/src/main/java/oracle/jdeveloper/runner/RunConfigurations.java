/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.jdeveloper.runner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import oracle.ide.model.Project;

/** The run configurations of one project, and the active one. */
public final class RunConfigurations {
  private static final HashMap<Project, RunConfigurations> all = new HashMap<>();
  private final List<RunConfiguration> configurations = new ArrayList<>();
  private RunConfiguration active;

  public static synchronized RunConfigurations getInstance(Project project) {
    return all.computeIfAbsent(project, p -> new RunConfigurations());
  }

  public void add(RunConfiguration configuration) {
    configurations.add(configuration);
    if (active == null) {
      active = configuration;
    }
  }

  public RunConfiguration[] getVisibleRunConfigurations() {
    return configurations.toArray(new RunConfiguration[0]);
  }

  public static RunConfiguration getActiveRunConfiguration(Project project) {
    return project == null ? null : getInstance(project).active;
  }

  public static void setActiveRunConfiguration(Project project, RunConfiguration configuration) {
    getInstance(project).active = configuration;
  }
}
