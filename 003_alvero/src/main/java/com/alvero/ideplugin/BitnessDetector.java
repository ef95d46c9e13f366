/*
 * Fills in ProfilerSettings.bitness by running the target JVM's java -version and inspecting its
 * output. It does so only when a choice is needed, the user has not picked one, a Java home is
 * known and the platform supports detection. Results are cached by java binary path in a static
 * map for the life of the process.
 */
package com.alvero.ideplugin;

import com.alvero.process.Bitness;
import com.alvero.util.Utils;
import com.alvero.Config;
import com.alvero.ProfilerConfig;
import com.alvero.files.ProcessRunner;
import com.alvero.ideconfig.IdeSettings;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detects bitness (32/64) of java
 */
public class BitnessDetector {
    /**
     * Each early return leaves settings.bitness as it was. The user's explicit choice is checked
     * before javaHome, so it wins even without a Java home.
     */
    public static void detect(@NotNull final ProfilerSettings settings, @Nullable final String javaHome) {
        if (!IdeSettings.isBitnessChoiceNeeded()) {
            IdeLogger.writeLog("bitness: no choice should be made on this platform");
            return;
        }

        if (settings.bitness != Bitness.UNKNOWN) {
            IdeLogger.writeLog("bitness: user choice: " + settings.bitness);
            return;
        }

        if (javaHome == null) {
            IdeLogger.writeLog("bitness detector: cannot detect: javaHome is null");
            return;
        }
        IdeLogger.writeLog("bitness detector: javaHome = " + javaHome);

        if (ProfilerConfig.cannotDetectBitness) {
            IdeLogger.writeLog("bitness detector: cannot detect on this platform");
            return;
        }

        settings.bitness = detectBitnessForJava(javaHome);
    }

    @NotNull
    private static Bitness detectBitnessForJava(@NotNull final String javaHome) {
        // For example, /usr/lib/jvm/jdk becomes /usr/lib/jvm/jdk/bin/java; on Windows the suffix
        // is \bin\java.exe.
        final String javaBinary = javaHome + (Config.IS_WINDOWS ? "\\bin\\java.exe" : "/bin/java");
        final Bitness cached = cache.get(javaBinary);
        if (cached != null) {
            return cached;
        }

        // If running the process or reading its output throws, the result stays UNKNOWN and is
        // still cached, so that binary is not probed again during this run.
        Bitness result = Bitness.UNKNOWN;
        try {
            final ProcessRunner.ProcessResult r = new ProcessRunner(javaBinary, "-version").execute();
            IdeLogger.writeLog(javaBinary + " -version:\n" + r.describe());
            result = Utils.is64Bit(r.combinedOutput())? Bitness._64 : Bitness._32;
        } catch (Exception e) {
            IdeLogger.logException(e);
        }
        IdeLogger.writeLog("bitness detector: result = " + result);

        cache.put(javaBinary, result);
        return result;
    }

    private static final HashMap<String, Bitness> cache = new HashMap<>();
}
