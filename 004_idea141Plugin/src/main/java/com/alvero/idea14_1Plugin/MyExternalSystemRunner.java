/*
 * Runs external-system run configurations under the profiling executor by handing the agent VM
 * options to the external system rather than launching a Java command line itself. canRun comes
 * first, then doExecute builds a throwaway JavaParameters with the project JDK and lets
 * MyRunner.addAgentParameters append the agent argument. It then stores the resulting VM options
 * list in the environment under a user data key before executing the state. Settings come from
 * MySettings and MySettingsEditor, which it shares with MyRunner.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.GenericProgramRunner;
import com.intellij.execution.runners.RunContentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemJdkUtil;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.Key;
import com.alvero.util.Assertions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MyExternalSystemRunner extends GenericProgramRunner<MySettings> {
    private static final String RUNNER_ID = "AlveRoExternalSystemRunner";
    @Nullable
    private final Key<ParametersList> jvmAgentSetupKey = (Key<ParametersList>) Key.findKeyByName("jvmAgentSetup");

    @NotNull
    public String getRunnerId() {
        return RUNNER_ID;
    }

    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        if (executorId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (profile == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // Claims only profiling runs of external-system configurations, which MyRunner
            // rejects, so the two runners never compete for the same profile.
            return MyExecutor.EXECUTOR_ID.equals(executorId) && (profile instanceof ExternalSystemRunConfiguration) && this.jvmAgentSetupKey != null;
        }
    }

    @NotNull
    public MySettings createConfigurationData(ConfigurationInfoProvider provider) {
        return new MySettings();
    }

    @NotNull
    public SettingsEditor<MySettings> getSettingsEditor(Executor executor, RunConfiguration configuration) {
        return new MySettingsEditor();
    }

    protected @Nullable RunContentDescriptor doExecute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (environment == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            JavaParameters parameters = new JavaParameters();
            // The JDK is set first so that addAgentParameters can read its path for bitness
            // detection.
            parameters.setJdk(ExternalSystemJdkUtil.getJdk(environment.getProject(), "#USE_PROJECT_JDK"));
            MyRunner.addAgentParameters(parameters, environment.getRunnerSettings(), environment.getRunProfile());
            if (this.jvmAgentSetupKey == null) {
                Assertions.fail();
            }
            // The external system picks up the agent VM options through this user data key
            environment.putUserData(this.jvmAgentSetupKey, parameters.getVMParametersList());
            // Runs after putUserData, so the options are already attached to the environment when
            // the state executes. A null result means nothing was started and no content tab is
            // shown.
            ExecutionResult result = state.execute(environment.getExecutor(), this);
            return result == null ? null : new RunContentBuilder(result, environment).showRunContent(environment.getContentToReuse());
        }
    }
}
