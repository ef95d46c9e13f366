/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;

/** A remote debug configuration: it attaches to a running JVM and starts nothing. */
public class RemoteConfiguration implements RunConfiguration, ModuleRunProfile {
  private final Project project;
  private final String name;

  public RemoteConfiguration(Project project, String name) {
    this.project = project;
    this.name = name;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    // IntelliJ returns a state that attaches the debugger; this stub throws.
    throw new ExecutionException("a remote configuration starts no process");
  }
}
