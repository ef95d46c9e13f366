/* Stand-in for IntelliJ IDEA's external system integration, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.externalSystem.service.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

public final class ExternalSystemJdkUtil {
  /** "#USE_PROJECT_JDK" and every other name give the JDK this IDE runs on. */
  public static Sdk getJdk(Project project, String jdkName) {
    // IntelliJ resolves the name instead.
    String home = System.getProperty("java.home");
    return () -> home;
  }
}
