/*
 * Builds the -agentpath JVM option that attaches the profiler agent to a launched application.
 * build loads IdeSettings from disk to get the profiler directory and the agent library for the
 * requested bitness, and it takes the plugin server's port. toCommandArgument then joins the path
 * with buildOptionsString's comma-separated options as -agentpath:PATH=OPTIONS.
 */
package com.alvero.ideplugin;

import com.alvero.process.Bitness;
import com.alvero.util.Assertions;
import com.alvero.util.Strings;
import com.alvero.Config;
import com.alvero.files.Quoting;
import com.alvero.ideconfig.IdeSettings;
import com.alvero.protocol.ProfilingFlags;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Assembles profiler agent command line argument
 */
public final class AgentArgument {
    private AgentArgument(@NotNull final ProfilerSettings settings,
                          @NotNull final String ideProjectName,
                          @NotNull final String sessionName,
                          @Nullable final String profilerDir,
                          @NotNull final String agentPath,
                          final int idePort) {
        this.settings = settings;
        this.ideProjectName = ideProjectName;
        this.sessionName = sessionName;
        this.profilerDir = profilerDir;
        this.agentPath = agentPath;
        this.idePort = idePort;
    }

    /**
     * Chooses whether spaces in the agent path get escaped.
     */
    public enum QuoteMode {
        /**
         * Quote but only if space present and it matters for the current OS.
         */
        QUOTE_SPACES_ON_UNIX,

        /**
         * Leaves the path untouched on every OS.
         */
        QUOTE_NOTHING
    }

    /**
     * On a non-Windows OS with QUOTE_SPACES_ON_UNIX, each space is backslash-escaped, so /opt/my
     * libs/agent.so becomes /opt/my\ libs/agent.so. The options part is never escaped here.
     */
    private String toCommandArgument(@NotNull final QuoteMode mode) {
        String path = agentPath;
        if (mode == QuoteMode.QUOTE_SPACES_ON_UNIX && !Config.IS_WINDOWS) {
            path = Strings.replaceAll(path, " ", "\\ ");
        }
        return "-agentpath:" + path + "=" + buildOptionsString();
    }

    /**
     * Writes at most one mode keyword, in this precedence: tracing, then sampling (async or
     * plain), then call counting; if none of these flags is set, the string starts with the
     * session options. The session name always appears. profiler_dir and ideport appear only when
     * the UI should auto-launch and a profiler directory is known. User-supplied additional
     * options come last.
     */
    private String buildOptionsString() {
        final StringBuilder res = new StringBuilder(128);
        final long flags = settings.startupFlags;

        if (ProfilingFlags.isTracing(flags)) {
            Strings.appendCommaSeparated(res, "tracing");
        } else if (ProfilingFlags.isSampling(flags)) {
            if (ProfilingFlags.isAsyncSampling(flags)) {
                Strings.appendCommaSeparated(res, "async_sampling_cpu");
            } else {
                Strings.appendCommaSeparated(res, "sampling");
            }
        } else if (ProfilingFlags.isCallCounting(flags)) {
            Strings.appendCommaSeparated(res, "call_counting");
        }

        // An empty project name, as the three-argument build passes, leaves this option out.
        if (!ideProjectName.isEmpty()) {
            Strings.appendCommaSeparated(res, "_ide_project_name=" + Quoting.quote(ideProjectName));
        }
        Strings.appendCommaSeparated(res, "sessionname=" + Quoting.quote(sessionName));
        if (settings.launchUi && profilerDir != null) {
            Strings.appendCommaSeparated(res, "profiler_dir=" + Quoting.quote(profilerDir));
            Strings.appendCommaSeparated(res, "ideport=" + idePort);
        }
        Strings.appendCommaSeparated(res, settings.getAdditionalOptions());
        return res.toString();
    }

    @NotNull
    public static String build(@NotNull final ProfilerSettings settings,
                               @NotNull final String ideProjectName,
                               @NotNull final String sessionName,
                               @NotNull final QuoteMode mode) {
        // Settings are read from the file again on every call.
        IdeSettings loaded = IdeSettings.load();
        if (loaded == null) {
            Assertions.fail();
        }
        // Any bitness other than _64, including UNKNOWN, selects the 32-bit agent. The port is -1
        // if PluginServer.start has not run.
        final AgentArgument a = new AgentArgument(settings, ideProjectName, sessionName, loaded.profilerDir,
                loaded.getAgentPath(settings.bitness == Bitness._64), PluginServer.getPort());
        return a.toCommandArgument(mode);
    }

    @NotNull
    public static String build(@NotNull final ProfilerSettings settings,
                               @NotNull final String sessionName,
                               @NotNull final QuoteMode mode) {
        // The empty project name makes buildOptionsString skip _ide_project_name.
        return build(settings, "", sessionName, mode);
    }

    private final String ideProjectName;
    private final String sessionName;
    private final String profilerDir;
    private final int idePort;
    private final ProfilerSettings settings;
    private final String agentPath;
}
