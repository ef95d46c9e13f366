/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.impl;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.JavaCommandLineState;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.GenericProgramRunner;
import com.intellij.execution.runners.RunContentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;

/** Runs Java configurations: patch may change the java parameters before the process starts. */
public class DefaultJavaProgramRunner extends GenericProgramRunner {
  @Override
  public String getRunnerId() {
    return "Run";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    // The stub checks only the executor id and ignores the profile, unlike IntelliJ's runner,
    // which also tests the profile's type.
    return "Run".equals(executorId);
  }

  public void patch(JavaParameters parameters, RunnerSettings settings, RunProfile profile, boolean beforeExecution) throws ExecutionException {
  }

  @Override
  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    if (state instanceof JavaCommandLineState) {
      patch(((JavaCommandLineState) state).getJavaParameters(), environment.getRunnerSettings(), environment.getRunProfile(), true);
    }
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    return new RunContentBuilder(result, environment).showRunContent(environment.getContentToReuse());
  }
}
