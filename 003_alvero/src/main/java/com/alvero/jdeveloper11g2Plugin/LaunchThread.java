package com.alvero.jdeveloper11g2Plugin;

import com.alvero.ideplugin.AgentArgument;
import com.alvero.ideplugin.BitnessDetector;
import com.alvero.ideplugin.IdeLaunchCheck;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;

import java.io.File;
import java.net.URI;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import oracle.ide.Context;
import oracle.ide.runner.Starter;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.RunningProcess;

/**
 * Run process that launches the project with the profiler agent added to the JVM options.
 */
final class LaunchThread extends RunningProcess {
  // set when the JVM bitness for the profiler agent could not be determined
  private boolean jvmKindAmbiguous;

  public LaunchThread(Context paramContext) {
    super(paramContext);
  }

  public String getProcessLabelPrefix() {
    return "Profiling: ";
  }

  public Icon getIcon() {
    return Main.getInstance().getProfileIcon();
  }

  protected boolean checkStarter(Starter paramStarter, List paramList){
    // The base checks run first. A launch problem or an undetected bitness is shown, added to
    // paramList and stops the launch.
    if (!super.checkStarter(paramStarter, paramList)){
      return false;
    }

    String s = IdeLaunchCheck.describeLaunchProblem();
    if (s != null){
      JOptionPane.showMessageDialog(SettingsPanel.findFocusedWindow(), s, "Acme Tracer 2020.7-b376 Plugin", JOptionPane.ERROR_MESSAGE);
      paramList.add(s);
      return false;
    }

    if (jvmKindAmbiguous){
      s = "Cannot launch: it's impossible to automatically detect whether a 32-bit or a 64-bit JVM will be used\nin order to supply appropriate profiler agent version.\n\nTo solve the problem, explicitly choose the JVM kind in the Acme plugin configuration settings.";
      JOptionPane.showMessageDialog(SettingsPanel.findFocusedWindow(), s, "Acme Tracer 2020.7-b376 Plugin", JOptionPane.ERROR_MESSAGE);
      paramList.add(s);
      return false;
    }

    return true;
  }

  private boolean applyJdkHome(ProfilerSettings paramProfilerSettings){
    String s = null;
    try {
      // The JDK home is the parent of the SDK bin directory, for example /opt/jdk/bin gives
      // /opt/jdk. If any step throws, detection runs with a null home.
      URI localURI = getJdkDefinition().getSDKBinDir().toURI();
      File localFile = new File(localURI);
      s = localFile.getParentFile().getAbsolutePath();
      IdeLogger.writeLog("javaHome = " + s);
    } catch (Exception localException) {
      IdeLogger.logException(localException);
    }
    BitnessDetector.detect(paramProfilerSettings, s);
    // Returns false when the settings still report auto-detected bitness after detection. The
    // caller treats that as ambiguous.
    return !paramProfilerSettings.isBitnessAutoDetected();
  }

  public RunConfiguration getRunConfiguration() {
    RunConfiguration runConfiguration = super.getRunConfiguration();
    // Changes are made on this new instance, which is the one returned.
    RunConfiguration conf = new RunConfiguration(runConfiguration, runConfiguration.getName(), runConfiguration.isCustom());

    conf.setVMName("client");

    MySettings myPrefixSettings = MySettings.getInstance(getContext().getProject());
    ProfilerSettings profSettings = new ProfilerSettings(myPrefixSettings.getExternalizedOptions());

    jvmKindAmbiguous = !applyJdkHome(profSettings);

    String agentOptions = AgentArgument.build(profSettings, runConfiguration.getName(), AgentArgument.QuoteMode.QUOTE_SPACES_ON_UNIX);
    // Agent options come before the configuration's existing Java options.
    conf.setJavaOptions(agentOptions + " " + conf.getJavaOptions());
    return conf;
  }
}
