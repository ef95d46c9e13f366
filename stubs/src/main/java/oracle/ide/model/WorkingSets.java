/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

import java.util.HashMap;

public final class WorkingSets {
  private static final HashMap<Workspace, WorkingSets> all = new HashMap<>();
  private final WorkingSet current = new WorkingSet();

  public static synchronized WorkingSets getInstance(Workspace workspace) {
    return all.computeIfAbsent(workspace, w -> new WorkingSets());
  }

  public WorkingSet getCurrentWorkingSet() {
    return current;
  }
}
