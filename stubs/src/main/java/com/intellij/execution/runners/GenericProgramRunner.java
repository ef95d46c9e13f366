/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.options.SettingsEditor;

/** A program runner: execute asks the run profile for its state and hands it to doExecute. */
public abstract class GenericProgramRunner<S extends RunnerSettings> {
  public abstract String getRunnerId();

  public abstract boolean canRun(String executorId, RunProfile profile);

  public S createConfigurationData(ConfigurationInfoProvider provider) {
    return null;
  }

  public SettingsEditor<S> getSettingsEditor(Executor executor, RunConfiguration configuration) {
    return null;
  }

  protected abstract RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException;

  public RunContentDescriptor execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    return state == null ? null : doExecute(state, environment);
  }
}
