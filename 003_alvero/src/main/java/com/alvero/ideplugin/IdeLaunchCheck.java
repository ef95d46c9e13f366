/*
 * Checks, in a fixed order, whether the profiler can be launched from the IDE and returns a
 * user-facing message for the first problem found, or null if there is none. describeLaunchProblem
 * loads IdeSettings, asks agentLibraryProblem about the 64-bit and then the 32-bit agent library,
 * and then checks the profiler directory. Each check returns early, so a later check runs only
 * when all earlier ones passed.
 */
package com.alvero.ideplugin;

import com.alvero.ideconfig.IdeSettings;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class IdeLaunchCheck {
    @Nullable
    public static String describeLaunchProblem() {
        // A null result from load means the settings file is absent or unusable, and every later
        // step reads fields of settings, so this check must come first.
        final IdeSettings settings = IdeSettings.load();
        if (settings == null) {
            return "No valid Zorvex Java Profiler plugin configuration settings are found:\n" +
                   "file " + IdeSettings.configFile.getAbsolutePath() + " is missing or is obsolete\n" +
                   " \n" +
                   "To solve the problem:\n" +
                   "1) Launch " + "Zorvex Java Profiler" + "\n" +
                   "2) Run \"Tools | Integrate with IDE...\"";
        }

        // Passing false checks the 64-bit library. Both libraries must exist; having only one of
        // them still reports a problem.
        final String settings64bitProblem = agentLibraryProblem(settings, false);
        if (settings64bitProblem != null) return settings64bitProblem;

        final String settings32bitProblem = agentLibraryProblem(settings, true);
        if (settings32bitProblem != null) return settings32bitProblem;

        final String profilerDirPath = settings.profilerDir;
        // isDirectory is false both when the path is missing and when it names a regular file.
        if (!new File(profilerDirPath).isDirectory()) {
            return "Cannot launch Zorvex Java Profiler:\n" +
                   "Profiler directory " + profilerDirPath + " does not exist.\n" +
                   " \n" +
                   "To solve the problem:\n" +
                   "1) Make sure " + "Zorvex Java Profiler" + " is properly installed\n" +
                   "2) Launch " + "Zorvex Java Profiler" + "\n" +
                   "3) Run \"Tools | Integrate with IDE...\"";
        }

        return null;
    }

    @Nullable
    private static String agentLibraryProblem(final IdeSettings settings, final boolean is32bit) {
        // getAgentPath takes a 64-bit flag, hence the negation: is32bit false asks for the 64-bit
        // path.
        final File file = new File(settings.getAgentPath(!is32bit));
        if (!file.exists()) {
            // The message gives the absolute path so the user can see which library is missing.
            return "\nProfiler agent library not found: " + file.getAbsolutePath() + "\n" +
                   " \n" +
                   "To solve the problem:\n" +
                   "1) Make sure " + "Zorvex Java Profiler" + " is properly installed\n" +
                   "2) Launch " + "Zorvex Java Profiler" + "\n" +
                   "3) Run \"Tools | Integrate with IDE...\"";
        }
        return null;
    }
}
