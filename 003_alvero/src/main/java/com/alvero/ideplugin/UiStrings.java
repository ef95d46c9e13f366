/*
 * Label and message texts for the plugin's profiler settings. They cover auto-launching the UI,
 * the CPU profiling mode at startup, choosing a 32-bit or 64-bit JRE, extra startup options, and
 * the error shown when the JVM's bitness cannot be detected. The four CPU mode labels match the
 * modes that AgentArgument turns into agent options.
 */
package com.alvero.ideplugin;

@SuppressWarnings("SpellCheckingInspection")
public final class UiStrings {
    public static final String AUTO_LAUNCH_TITLE = "Automatically launch the profiler UI";

    public static final String CPU_STARTUP_TITLE = "Startup with CPU profiling";
    public static final String SAMPLING_LABEL = "Sampling";
    public static final String ASYNC_SAMPLING_LABEL = "Async. sampling";
    public static final String TRACING_LABEL = "Tracing";
    public static final String CALL_COUNTING_LABEL = "Call counting";

    /**
     * The same title appears in title case here and in sentence case on the next line.
     */
    public static final String BITNESS_TITLE_CAPS = "32-bit or 64-bit JRE Selection";
    public static final String BITNESS_TITLE = "32-bit or 64-bit JRE selection";

    public static final String AGENT_LIBRARY_ERROR_HINT = "Change in case of the \"Could not find agent library\" error:";
    public static final String DETECT_AUTOMATICALLY = "Detect automatically";
    public static final String BITNESS_32_DESCRIPTION = "32-bit JRE is used to run the profiled application";
    public static final String BITNESS_64_DESCRIPTION = "64-bit JRE is used to run the profiled application";

    public static final String OTHER_OPTIONS_LABEL = "Other startup options (comma separated if multiple; see Help for detail):";

    /**
     * The \n breaks split this message into lines, with an empty line before the remedy.
     */
    public static final String BITNESS_DETECTION_FAILED_MESSAGE =
            "Cannot launch: it's impossible to automatically detect whether a 32-bit or a 64-bit JVM will be used\n" +
            "in order to supply appropriate profiler agent version.\n" +
            "\n" +
            "To solve the problem, explicitly choose the JVM kind in the Acme plugin configuration settings." ;
}
