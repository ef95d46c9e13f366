/* Stand-in for the JDeveloper 11g API: only what the extension calls, done plainly. */
package oracle.ide.model;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

/** A project over a source folder; its URL is the folder. */
public class Project extends Node implements PropertyStorage {
  private static final List<ProjectChangeListener> listeners = new ArrayList<>();
  private final HashStructure properties = new HashStructure();
  private boolean open;
  private File jdkHome = new File(System.getProperty("java.home"));

  public Project(URL folder) {
    super(folder);
  }

  public static void addProjectChangeListener(String projectClass, ProjectChangeListener l) {
    listeners.add(l);
  }

  public boolean isOpen() {
    return open;
  }

  public void open() {
    open = true;
    for (ProjectChangeListener l : new ArrayList<>(listeners)) {
      l.projectOpened(this);
    }
  }

  public void firePropertiesChanged() {
    for (ProjectChangeListener l : new ArrayList<>(listeners)) {
      l.projectPropertiesChanged(new ProjectChangeEvent(this));
    }
  }

  /** The JDK the project runs with. */
  public File getJdkHome() {
    return jdkHome;
  }

  public void setJdkHome(File jdkHome) {
    this.jdkHome = jdkHome;
  }

  @Override
  public HashStructure getProperties() {
    return properties;
  }
}
