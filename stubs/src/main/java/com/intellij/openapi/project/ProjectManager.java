/* Stand-in for IntelliJ IDEA's project manager, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.project;

import java.util.ArrayList;
import java.util.List;

public class ProjectManager {
  private static final ProjectManager instance = new ProjectManager();
  private final List<Project> openProjects = new ArrayList<>();

  public static ProjectManager getInstance() {
    return instance;
  }

  public Project[] getOpenProjects() {
    return openProjects.toArray(new Project[0]);
  }

  public void open(Project project) {
    openProjects.add(project);
  }
}
