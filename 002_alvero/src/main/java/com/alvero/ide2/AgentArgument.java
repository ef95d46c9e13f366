/*
 * Builds the JVM -agentpath option that loads the profiler agent into a launched application. The
 * public builders check their inputs and load IDE settings for the agent library path and profiler
 * directory. They read the port from PluginServer and hand everything to a private instance, whose
 * toCommandArgument joins the path with the options string from buildOptions. Until
 * PluginServer.start has run, getPort returns -1, and that is the value an ideport option would
 * carry.
 */
package com.alvero.ide2;

import com.alvero.ProfilerConfig;
import com.alvero.e.QuotedStrings;
import com.alvero.flags.ProfilingFlags;
import com.alvero.ide.IdeSettings;
import com.alvero.process.Bitness;
import com.alvero.util.Assertions;
import com.alvero.util.Strings;

public final class AgentArgument {
  private final String projectName;
  private final String sessionName;
  private final String profilerDir;
  private final ProfilerSettings settings;
  private final String agentPath;
  private final int idePort;

  /**
   * profilerDir is the only reference parameter not checked for null here; when it is null,
   * buildOptions leaves out both profiler_dir and ideport.
   */
  private AgentArgument(ProfilerSettings settings, String projectName, String sessionName, String profilerDir, String agentPath, int idePort) {
    if (settings == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (projectName == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    if (sessionName == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    if (agentPath == null)
      throw new IllegalArgumentException("Parameter 5 must not be null");

    this.settings = settings;
    this.projectName = projectName;
    this.sessionName = sessionName;
    this.profilerDir = profilerDir;
    this.agentPath = agentPath;
    this.idePort = idePort;
  }

  private String toCommandArgument(QuoteMode quoteMode) {
    if (quoteMode == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    String path = agentPath;
    // On non-Windows hosts each space in the path is escaped with a backslash, so a shell keeps
    // the path as one word; for example /opt/my tools/lib.so becomes /opt/my\ tools/lib.so.
    // Windows hosts and QUOTE_NOTHING leave the path unchanged.
    if (quoteMode == QuoteMode.QUOTE_SPACES_ON_UNIX && !ProfilerConfig.isWindows)
      path = Strings.replaceAll(path, " ", "\\ ");

    // Result shape is -agentpath:<path>=<comma-separated options>.
    return "-agentpath:" + path + '=' + buildOptions();
  }

  private String buildOptions() {
    StringBuilder builder = new StringBuilder(128);
    long flags = settings.startupMode;
    // The CPU mode checks are ordered: tracing wins over sampling, and call counting is tested
    // last, so at most one CPU keyword is written, and none when no branch matches.
    if (ProfilingFlags.isCpuProfilingAndTracing(flags))
      Strings.appendCommaSeparated(builder, "tracing");
    else if (ProfilingFlags.isCpuProfilingOnly(flags))
      if (ProfilingFlags.isAsyncSamplingMode(flags))
        Strings.appendCommaSeparated(builder, "async_sampling_cpu");
      else
        Strings.appendCommaSeparated(builder, "sampling");
    else if (ProfilingFlags.isCpuCallCountingWithProfiling(flags))
      Strings.appendCommaSeparated(builder, "call_counting");

    // An empty project name, as passed by buildAgentArgumentForSession, omits the
    // _ide_project_name option entirely.
    if (!projectName.isEmpty())
      Strings.appendCommaSeparated(builder, "_ide_project_name=" + QuotedStrings.quote(projectName));

    Strings.appendCommaSeparated(builder, "sessionname=" + QuotedStrings.quote(sessionName));
    // profiler_dir and ideport are written together, and only when the UI is to be launched and a
    // profiler directory is known.
    if (settings.launchUi && profilerDir != null) {
      Strings.appendCommaSeparated(builder, "profiler_dir=" + QuotedStrings.quote(profilerDir));
      Strings.appendCommaSeparated(builder, "ideport=" + idePort);
    }

    // The user's additional options always come last, after every generated option.
    Strings.appendCommaSeparated(builder, settings.getAdditionalOptions());
    return builder.toString();
  }

  public static String buildAgentArgument(ProfilerSettings settings, String projectName, String sessionName, QuoteMode quoteMode) {
    if (settings == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (projectName == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    if (sessionName == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    if (quoteMode == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");

    // IdeSettings supplies the profiler directory and the agent library path, which is chosen by
    // whether the configured bitness is 64-bit; a null result ends in Assertions.fail.
    IdeSettings ideSettings = IdeSettings.load();
    if (ideSettings == null)
      Assertions.fail();

    String result = new AgentArgument(settings, projectName, sessionName, ideSettings.profilerDir, ideSettings.getAgentPath(settings.bitness == Bitness._64), PluginServer.getPort())
        .toCommandArgument(quoteMode);

    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }

  public static String buildAgentArgumentForSession(ProfilerSettings settings, String sessionName, QuoteMode quoteMode) {
    if (settings == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (sessionName == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    if (quoteMode == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    // Passes an empty project name, so the result carries no project option.
    String result = buildAgentArgument(settings, "", sessionName, quoteMode);
    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }
}
