/*
 * Fills in a ProfilerSettings bitness that the user left UNKNOWN by running the JDK's java
 * -version and inspecting its output. detect checks its guards in order and returns early, writing
 * a log line, when the platform does not ask for bitness, the user already chose one, javaHome is
 * null or detection is unsupported. Only after all of these does detectBitness build the
 * executable path, consult a static cache and otherwise start the process.
 */
package com.alvero.ide2;

import com.alvero.ProfilerConfig;
import com.alvero.ide.IdeSettings;
import com.alvero.process.Bitness;
import com.alvero.process.ProcessResult;
import com.alvero.process.ProcessRunner;
import com.alvero.util.Utils;

import java.util.HashMap;

public class BitnessDetector {
  /**
   * Keyed by executable path. UNKNOWN results from a failed probe are stored too, so a path whose
   * probe failed is not run again.
   */
  private static final HashMap<String,Bitness> bitnessCache = new HashMap<String, Bitness>();

  public static void detect(ProfilerSettings settings, String javaHome) {
    if (settings == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (!IdeSettings.shouldAskForBitness()) {
      PluginLog.log("bitness: no choice should be made on this platform");
      return;
    }

    if (settings.bitness != Bitness.UNKNOWN) {
      PluginLog.log("bitness: user choice: " + settings.bitness);
      return;
    }

    if (javaHome == null) {
      PluginLog.log("bitness detector: cannot detect: javaHome is null");
      return;
    }

    PluginLog.log("bitness detector: javaHome = " + javaHome);

    if (ProfilerConfig.cannotDetectBitness) {
      PluginLog.log("bitness detector: cannot detect on this platform");
      return;
    }

    // Only reached when the platform asks for bitness, the user left it UNKNOWN, javaHome is known
    // and bitness can be detected on the platform.
    settings.bitness = detectBitness(javaHome);
  }

  private static Bitness detectBitness(String javaHome) {
    if (javaHome == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // On Windows the path ends in \bin\java.exe, elsewhere in /bin/java.
    String javaExeFileName = javaHome + (ProfilerConfig.isWindows ? "\\bin\\java.exe" : "/bin/java");

    {
      Bitness b = bitnessCache.get(javaExeFileName);
      if (b != null) {
        if (b != null) return b;
      }
    }
    {
      Bitness b = Bitness.UNKNOWN;

      try {
        ProcessResult r = new ProcessRunner(javaExeFileName, "-version").execute();
        PluginLog.log(javaExeFileName + " -version:\n" + r.describe());
        // Any exception from starting or reading the process leaves b as UNKNOWN. Output that is
        // not recognised as 64-bit gives _32.
        b = Utils.is64Bit(r.getOutputText()) ? Bitness._64 : Bitness._32;
      } catch (Exception e) {
        PluginLog.logThrowable(e);
      }
      PluginLog.log("bitness detector: result = " + b);
      bitnessCache.put(javaExeFileName, b);

      if (b != null) return b;
    }
    throw new IllegalStateException("Method must not return null");
  }
}
