/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

public abstract class ProjectChangeListener {
  public void projectOpened(Project project) {
  }

  public void projectPropertiesChanged(ProjectChangeEvent event) {
  }
}
