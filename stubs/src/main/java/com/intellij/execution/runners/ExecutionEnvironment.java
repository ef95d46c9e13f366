/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

/** One run: its executor, profile, the runner's settings for it and the project. */
public class ExecutionEnvironment extends UserDataHolderBase {
  private final Executor executor;
  private final RunProfile profile;
  private final RunnerSettings runnerSettings;
  private final Project project;

  public ExecutionEnvironment(Executor executor, RunProfile profile, RunnerSettings runnerSettings, Project project) {
    this.executor = executor;
    this.profile = profile;
    this.runnerSettings = runnerSettings;
    this.project = project;
  }

  public Executor getExecutor() {
    return executor;
  }

  public RunProfile getRunProfile() {
    return profile;
  }

  public RunnerSettings getRunnerSettings() {
    return runnerSettings;
  }

  public Project getProject() {
    return project;
  }

  public RunContentDescriptor getContentToReuse() {
    // Always null, unlike IntelliJ, which gives any descriptor set for reuse.
    return null;
  }
}
