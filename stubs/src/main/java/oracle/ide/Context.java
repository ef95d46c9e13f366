/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide;

import java.util.EventObject;
import java.util.HashMap;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

public class Context {
  private Workspace workspace;
  private Project project;
  private Node node;
  private EventObject event;
  private final HashMap<String, Object> properties = new HashMap<>();

  public Context(Workspace workspace, Project project, Node node, EventObject event) {
    this.workspace = workspace;
    this.project = project;
    this.node = node;
    this.event = event;
  }

  public Context(Context other) {
    this(other.workspace, other.project, other.node, other.event);
    properties.putAll(other.properties);
  }

  public Workspace getWorkspace() {
    return workspace;
  }

  public void setWorkspace(Workspace workspace) {
    this.workspace = workspace;
  }

  public Project getProject() {
    return project;
  }

  public void setProject(Project project) {
    this.project = project;
  }

  public Node getNode() {
    return node;
  }

  public void setNode(Node node) {
    this.node = node;
  }

  public EventObject getEvent() {
    return event;
  }

  public void setProperty(String key, Object value) {
    properties.put(key, value);
  }

  public Object getProperty(String key) {
    return properties.get(key);
  }
}
