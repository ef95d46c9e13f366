package com.alvero.plugin.netbeans70.navigate;

import com.alvero.ideplugin.BitnessDetector;
import com.alvero.ideplugin.IdeLaunchCheck;
import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.UiStrings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.api.java.platform.JavaPlatform;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Messages the Maven launch shows the user, and the checks before it, as LaunchThread.checkStarter
 * does them for JDeveloper.
 */
public final class UiMessages {
  public static void showError(@NotNull String message) {
    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(message, NotifyDescriptor.ERROR_MESSAGE));
  }

  /**
   * Returns false after showing why the project can't be profiled with this platform: the profiler
   * installation has a problem, the project names an unknown JDK, or the JDK's bitness stays unknown
   * while the installation asks for a choice. Detection writes the bitness into settings.
   */
  public static boolean checkPlatform(@NotNull ProfilerSettings settings, @Nullable JavaPlatform platform) {
    // An installation problem is reported before the platform is looked at, so a null platform is
    // not reported in that case.
    String problem = IdeLaunchCheck.describeLaunchProblem();
    if (problem != null) {
      showError(problem);
      return false;
    }
    if (platform == null) {
      showError("Cannot launch: the Java platform the project names is not installed.");
      return false;
    }
    // Detection may write the bitness into settings, so it must run before the check below reads
    // them.
    BitnessDetector.detect(settings, NetBeansProjects.getInstallPath(platform));
    // Read only after detect, so it reflects what detection wrote; a true value refuses the launch
    // with the bitness message.
    if (settings.isBitnessAutoDetected()) {
      showError(UiStrings.BITNESS_DETECTION_FAILED_MESSAGE);
      return false;
    }
    return true;
  }
}
