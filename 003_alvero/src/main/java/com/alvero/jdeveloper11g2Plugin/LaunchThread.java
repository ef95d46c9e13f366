/*
 * Drives a profiling launch inside the IDE's run framework. getRunConfiguration builds a new
 * configuration from the base one, forces the client VM, reads the project's stored profiler
 * options, runs bitness detection against the JDK home and prepends the resulting agent arguments
 * to the Java options. It also stores in jvmKindAmbiguous whether detection left the settings
 * marked as auto-detected. checkStarter reads that flag after its own problem check, so it sees
 * whatever the latest getRunConfiguration call left, and false before any call.
 */
package com.alvero.jdeveloper11g2Plugin;

import com.alvero.ideplugin.AgentArgument;
import com.alvero.ideplugin.BitnessDetector;
import com.alvero.ideplugin.IdeLaunchCheck;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;
import com.alvero.ideplugin.UiStrings;

import java.io.File;
import java.net.URI;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import oracle.ide.Context;
import oracle.ide.runner.Starter;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.RunningProcess;

final class LaunchThread extends RunningProcess {
  // set when the JVM bitness for the profiler agent could not be determined
  private boolean jvmKindAmbiguous;

  public LaunchThread(Context context) {
    super(context);
  }

  public String getProcessLabelPrefix() {
    return "Profiling: ";
  }

  public Icon getIcon() {
    return Main.getInstance().getProfileIcon();
  }

  protected boolean checkStarter(Starter starter, List errors){
    // The base checks run first. A launch problem or an undetected bitness is shown, added to
    // errors and stops the launch.
    if (!super.checkStarter(starter, errors)){
      return false;
    }

    String problem = IdeLaunchCheck.describeLaunchProblem();
    if (problem != null){
      JOptionPane.showMessageDialog(SettingsPanel.findFocusedWindow(), problem, "Acme Tracer 2020.7-b376 Plugin", JOptionPane.ERROR_MESSAGE);
      errors.add(problem);
      return false;
    }

    if (jvmKindAmbiguous){
      problem = UiStrings.BITNESS_DETECTION_FAILED_MESSAGE;
      JOptionPane.showMessageDialog(SettingsPanel.findFocusedWindow(), problem, "Acme Tracer 2020.7-b376 Plugin", JOptionPane.ERROR_MESSAGE);
      errors.add(problem);
      return false;
    }

    return true;
  }

  /**
   * Takes the JDK home as the parent of the SDK bin directory, e.g. /opt/jdk/bin gives /opt/jdk.
   * Any exception is logged and detection still runs with a null home. Returns the negation of
   * isBitnessAutoDetected after detection.
   */
  private boolean applyJdkHome(ProfilerSettings settings){
    String javaHome = null;
    try {
      URI binDirUri = getJdkDefinition().getSDKBinDir().toURI();
      File binDir = new File(binDirUri);
      javaHome = binDir.getParentFile().getAbsolutePath();
      IdeLogger.writeLog("javaHome = " + javaHome);
    } catch (Exception e) {
      IdeLogger.logException(e);
    }
    BitnessDetector.detect(settings, javaHome);
    return !settings.isBitnessAutoDetected();
  }

  public RunConfiguration getRunConfiguration() {
    RunConfiguration runConfiguration = super.getRunConfiguration();
    RunConfiguration conf = new RunConfiguration(runConfiguration, runConfiguration.getName(), runConfiguration.isCustom());

    conf.setVMName("client");

    MySettings mySettings = MySettings.getInstance(getContext().getProject());
    ProfilerSettings profSettings = new ProfilerSettings(mySettings.getExternalizedOptions());

    jvmKindAmbiguous = !applyJdkHome(profSettings);

    String agentOptions = AgentArgument.build(profSettings, runConfiguration.getName(), AgentArgument.QuoteMode.QUOTE_SPACES_ON_UNIX);
    // Agent options go ahead of the existing ones with one space between, e.g. existing -Xmx512m
    // becomes the agent argument followed by -Xmx512m.
    conf.setJavaOptions(agentOptions + " " + conf.getJavaOptions());
    return conf;
  }
}
