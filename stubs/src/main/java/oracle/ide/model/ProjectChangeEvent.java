/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

public class ProjectChangeEvent {
  private final Project project;

  public ProjectChangeEvent(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }
}
