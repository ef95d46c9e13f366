/*
 * Adds the profiling agent to ordinary Java-module launches under the profiling executor. canRun
 * selects module profiles that are neither remote nor external-system ones. patch is the hook
 * through which the inherited Java runner hands over the launch parameters, and addAgentParameters
 * does the work; MyExternalSystemRunner calls that same static method. It checks the launch
 * environment and settings, resolves the JVM bitness from the JDK path, and appends one agent
 * argument built from the stored options, the project name and the profile name.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.impl.DefaultJavaProgramRunner;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration;
import com.intellij.openapi.project.Project;
import com.alvero.ideplugin.AgentArgument;
import com.alvero.ideplugin.BitnessDetector;
import com.alvero.ideplugin.IdeLaunchCheck;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.UiStrings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MyRunner extends DefaultJavaProgramRunner {
    /**
     * The runner id is the executor id itself.
     */
    private static final String RUNNER_ID = MyExecutor.EXECUTOR_ID;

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
            // Remote configurations are excluded, and external-system ones are left to
            // MyExternalSystemRunner, which accepts exactly those.
            return executorId.equals(MyExecutor.EXECUTOR_ID) && (profile instanceof ModuleRunProfile) && !(profile instanceof RemoteConfiguration) && !(profile instanceof ExternalSystemRunConfiguration);
        }
    }

    @NotNull
    public MySettings createConfigurationData(ConfigurationInfoProvider provider) {
        return new MySettings();
    }

    @NotNull
    public MySettingsEditor getSettingsEditor(Executor executor, RunConfiguration configuration) {
        return new MySettingsEditor();
    }

    public void patch(@NotNull JavaParameters parameters, @Nullable RunnerSettings settings, @NotNull RunProfile profile, boolean flag) throws ExecutionException {
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (profile == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            // Settings may be null here; addAgentParameters turns that into an ExecutionException
            // because null is not a MySettings.
            addAgentParameters(parameters, settings, profile);
        }
    }

    /**
     * Shared with MyExternalSystemRunner. Checks run in order: IdeLaunchCheck launch problem,
     * settings type, then JVM kind; any failure aborts the launch with ExecutionException and adds
     * nothing.
     */
    static void addAgentParameters(@NotNull JavaParameters parameters, @Nullable RunnerSettings settings, @NotNull RunProfile profile) throws ExecutionException {
        String errorMessage;
        String jdkPath;
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (profile == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else if ((errorMessage = IdeLaunchCheck.describeLaunchProblem()) != null) {
            throw new ExecutionException(errorMessage);
        } else if (!(settings instanceof MySettings)) {
            throw new ExecutionException("Invalid settings.");
        } else {
            ProfilerSettings currentOps = new ProfilerSettings(((MySettings) settings).myExternalizedOptions);
            // jdkPath stays null if reading the path throws. The failure is only logged, and
            // detection still runs without a path.
            jdkPath = null;
            try {
                jdkPath = parameters.getJdkPath();
            } catch (Exception e) {
                IdeLogger.logException(e);
            }
            try {
                BitnessDetector.detect(currentOps, jdkPath);
            } catch (Exception e) {
                IdeLogger.logException(e);
            }
            // If the options are still marked as auto-detected after detect, either because detect
            // threw or because it left them unchanged, the launch stops here with the
            // detection-failed message and the agent is not added.
            if (currentOps.isBitnessAutoDetected()) {
                throw new ExecutionException(UiStrings.BITNESS_DETECTION_FAILED_MESSAGE);
            }
            // The project name falls back to an empty string when the profile is not a
            // RunConfiguration or has no project.
            String projectName = "";
            if (profile instanceof RunConfiguration) {
                Project project = ((RunConfiguration) profile).getProject();
                if (project != null) {
                    projectName = project.getName();
                }
            }
            // Exactly one VM argument is appended, and AgentArgument applies no quoting to it.
            parameters.getVMParametersList().add(AgentArgument.build(currentOps, projectName, profile.getName(), AgentArgument.QuoteMode.QUOTE_NOTHING));
        }
    }
}
