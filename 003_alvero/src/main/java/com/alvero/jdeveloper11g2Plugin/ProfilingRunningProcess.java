/*
 * Run process that launches the project with the profiler agent attached. getRunConfiguration
 * builds a new configuration from the IDE's own, forces the client VM and prepends the agent
 * argument to the Java options. While doing so it records whether the JVM bitness could be
 * resolved from the JDK home. checkStarter refuses the launch with an error dialog in two cases:
 * when the profiler reports a launch error, or when the bitness flag from the latest
 * getRunConfiguration call is unresolved.
 */
package com.alvero.jdeveloper11g2Plugin;

import com.alvero.ide2.AgentArgument;
import com.alvero.ide2.BitnessDetector;
import com.alvero.ide2.PluginLog;
import com.alvero.ide2.ProfilerLaunchChecker;
import com.alvero.ide2.ProfilerSettings;
import com.alvero.ide2.ProfilerSettingsPanel;
import com.alvero.ide2.QuoteMode;

import java.io.File;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import oracle.ide.Context;
import oracle.ide.runner.Starter;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.RunningProcess;

final class ProfilingRunningProcess extends RunningProcess {
    /**
     * Written only by getRunConfiguration and false until that runs, so a check made before any
     * configuration is built does not fail on bitness.
     */
    private boolean jvmKindUnresolved;

    public ProfilingRunningProcess(Context context) {
        super(context);
    }

    public String getProcessLabelPrefix() {
        return "Profiling: ";
    }

    public Icon getIcon() {
        return Main.getInstance().getProfileIcon();
    }

    @Override
    protected boolean checkStarter(Starter starter, List errors) {
        if (!super.checkStarter(starter, errors)) {
            return false;
        }

        // A non-null string means the profiler cannot launch; it is shown in a dialog and also
        // added to errors.
        final String profilerLaunchError = ProfilerLaunchChecker.getLaunchError();
        if (profilerLaunchError != null) {
            JOptionPane.showMessageDialog(ProfilerSettingsPanel.getParentWindow(), profilerLaunchError, "Examplesoft Java Profiler 2019.8-b142 Plugin", JOptionPane.ERROR_MESSAGE);
            errors.add(profilerLaunchError);
            return false;
        }

        if (jvmKindUnresolved) {
            JOptionPane.showMessageDialog(ProfilerSettingsPanel.getParentWindow(),
                    "Cannot launch: it's impossible to automatically detect whether a 32-bit or a 64-bit JVM will be used\n" +
                            "in order to supply appropriate profiler agent version.\n\n" +
                            "To solve the problem, explicitly choose the JVM kind in the Examplesoft plugin configuration settings.",
                    "Examplesoft Java Profiler 2019.8-b142 Plugin", JOptionPane.ERROR_MESSAGE);
            // Unlike the launch-error case, nothing is added to errors here, so the dialog is the
            // only explanation given.
            return false;
        }

        return true;
    }

    private boolean configureJavaHome(ProfilerSettings settings) {
        String java = null;
        try {
            // The JDK home is taken as the parent of the SDK bin directory; if this fails, java
            // stays null and the failure is only logged.
            final File jdkBinDir = new File(getJdkDefinition().getSDKBinDir().toURI());
            java = jdkBinDir.getParentFile().getAbsolutePath();
            PluginLog.log("javaHome = " + java);
        } catch (Exception e) {
            PluginLog.logThrowable(e);
        }
        // Detection runs even with a null home, and its outcome is read back from the settings
        // rather than returned.
        BitnessDetector.detect(settings, java);
        return !settings.isBitnessDetectionNeeded();
    }

    @Override
    public RunConfiguration getRunConfiguration() {
        final RunConfiguration originalConfig = super.getRunConfiguration();
        // The agent options go on a new configuration built from the original, which keeps the
        // original's name and custom flag.
        final RunConfiguration newConfig = new RunConfiguration(originalConfig, originalConfig.getName(), originalConfig.isCustom());

        // force client VM
        newConfig.setVMName("client");

        // add agent
        final MySettings settings = MySettings.getInstance(this.getContext().getProject());
        final ProfilerSettings profilerSettings = new ProfilerSettings(settings.getExternalizedOptions());
        final boolean bitnessResolved = configureJavaHome(profilerSettings);
        this.jvmKindUnresolved = !bitnessResolved;
        final String agentParameters = AgentArgument.buildAgentArgumentForSession(profilerSettings, originalConfig.getName(), QuoteMode.QUOTE_SPACES_ON_UNIX);
        // The agent argument goes ahead of the existing options, so existing options "-Xmx512m"
        // become the agent argument, a space, then "-Xmx512m".
        newConfig.setJavaOptions(agentParameters + " " + newConfig.getJavaOptions());

        return newConfig;
    }

}
