/* Stand-in for IntelliJ IDEA's application icon, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.ui;

import com.intellij.openapi.project.Project;

public class AppIcon {
  private static final AppIcon instance = new AppIcon();

  public static AppIcon getInstance() {
    return instance;
  }

  /** The IDE's icon asks for the user's attention. */
  public boolean requestAttention(Project project, boolean critical) {
    System.out.println("attention requested for " + project.getName());
    return true;
  }
}
