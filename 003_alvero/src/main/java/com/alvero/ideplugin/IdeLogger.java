/*
 * Appends timestamped log lines, each tagged with the calling class, either to standard output or
 * to ide-plugin.log in the configuration's log folder. The tagged and exception helpers all funnel
 * into writeLog. consoleOutput is a shared static switch that, when set, sends every line to the
 * console instead of the file.
 */
package com.alvero.ideplugin;

import com.alvero.Config;
import com.alvero.files.FileUtils;
import com.alvero.logging.ExceptionFormatter;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class IdeLogger {
    public static boolean consoleOutput;

    public static void logTagged(
            @NotNull final String tag,
            @NotNull final String str
    ) {
        writeLog("[" + tag + "]: " + str);
    }

    public static void logTaggedException(
            @NotNull final String tag,
            @NotNull final Throwable e
    ) {
        logTagged(tag, ExceptionFormatter.stackTraceString(e));
    }

    public static void writeLog(@NotNull final String str) {
        // Each line holds the current date, the product label, the caller's class name, the text
        // and a trailing newline.
        final String message = new Date() + " [" + "Zorvex Java Profiler 2020.7-b376" + "] " + callerClassName() + ": " + str + "\n";
        if (consoleOutput) {
            System.out.println(message);
            return;
        }

        final File logFolder = new File(Config.configDir, "log");
        // The folder is created before each append, so logging still works if the folder was
        // deleted.
        FileUtils.makeDirectories(logFolder);
        // An IOException from the append is swallowed, so a logging failure never reaches the
        // caller.
        try {
            FileUtils.appendPlatformText(new File(logFolder, "ide-plugin.log"), message);
        }
        catch (IOException ignore) {
        }
    }

    public static void logException(@NotNull final Throwable e) {
        writeLog(ExceptionFormatter.stackTraceString(e));
    }

    /**
     * Walks the stack of a new exception. Element 0 is this method, so the first frame from
     * another class is the logger's caller, and nested calls such as logTagged into writeLog are
     * skipped. Returns an empty string if no frame belongs to another class.
     */
    private static String callerClassName() {
        final StackTraceElement[] stackTraceElements = (new Exception()).getStackTrace();

        final String currentClassName = stackTraceElements[0].getClassName();

        for (StackTraceElement stackTraceElement : stackTraceElements) {
            final String className = stackTraceElement.getClassName();
            if (!currentClassName.equals(className)) {
                return className;
            }
        }
        return "";
    }
}
