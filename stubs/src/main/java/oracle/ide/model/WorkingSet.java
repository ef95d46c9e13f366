/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

import java.util.HashSet;
import java.util.Set;

public class WorkingSet {
  private final Set<Project> excluded = new HashSet<>();

  public boolean isExcluded(Project project) {
    return excluded.contains(project);
  }

  public void exclude(Project project) {
    excluded.add(project);
  }
}
