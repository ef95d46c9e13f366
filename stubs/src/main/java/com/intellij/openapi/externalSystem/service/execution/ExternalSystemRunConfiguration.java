/* Stand-in for IntelliJ IDEA's external system integration, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.externalSystem.service.execution;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/**
 * A Maven or Gradle run: the build tool starts the JVM, and takes the JVM options a runner hands
 * it through the environment's jvmAgentSetup key.
 */
public class ExternalSystemRunConfiguration implements RunConfiguration {
  public static final Key<ParametersList> JVM_AGENT_SETUP_KEY = Key.create("jvmAgentSetup");
  private final Project project;
  private final String name;
  private final String tasks;

  public ExternalSystemRunConfiguration(Project project, String name, String tasks) {
    this.project = project;
    this.name = name;
    this.tasks = tasks;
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
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return (e, runner) -> {
      ParametersList agent = environment.getUserData(JVM_AGENT_SETUP_KEY);
      // Only printed here; IntelliJ runs the tasks with these JVM options through the build tool.
      String commandLine = tasks + (agent == null ? "" : " with JVM options " + agent.getParametersString());
      System.out.println("external system run: " + commandLine);
      ExecutionResult result = () -> commandLine;
      return result;
    };
  }
}
