package com.alvero.ideplugin;

import static org.junit.Assert.assertEquals;

import com.alvero.files.Quoting;
import com.alvero.process.Bitness;
import org.junit.Test;

public class AgentArgumentTest {
  @Test
  public void buildsTheAgentPathAndOptionsFromTheSettings() throws Exception {
    // The settings file and both agent files must exist before an argument can be built.
    TestInstallation.install(true);
    // Started so getPort() has a port for the ideport option.
    PluginServer.start(PluginServerTest.handler);
    String dir = TestInstallation.DIR.getPath();
    // The session name and profiler_dir go through Quoting because either may hold spaces, as "Run
    // App" does.
    String options = "=sampling,_ide_project_name=App,sessionname=" + Quoting.quote("Run App")
        + ",profiler_dir=" + Quoting.quote(dir) + ",ideport=" + PluginServer.getPort() + ",onexit=snapshot";

    ProfilerSettings settings = new ProfilerSettings();
    settings.bitness = Bitness._64;
    // QUOTE_SPACES_ON_UNIX puts a backslash before each space in the agent path; the "profiler
    // home" folder has one.
    assertEquals("-agentpath:" + TestInstallation.AGENT_64.getPath().replace(" ", "\\ ") + options,
        AgentArgument.build(settings, "App", "Run App", AgentArgument.QuoteMode.QUOTE_SPACES_ON_UNIX));

    settings.bitness = Bitness._32;
    // QUOTE_NOTHING leaves the agent path as it is.
    assertEquals("-agentpath:" + TestInstallation.AGENT_32.getPath() + options,
        AgentArgument.build(settings, "App", "Run App", AgentArgument.QuoteMode.QUOTE_NOTHING));

    // Tracing wins over sampling; without the UI neither profiler_dir nor ideport is passed.
    settings = new ProfilerSettings("startup=12\nlaunch-ui=false\nadditional-options2=delay=5000");
    assertEquals("-agentpath:" + TestInstallation.AGENT_32.getPath() + "=tracing,sessionname=S,delay=5000",
        AgentArgument.build(settings, "S", AgentArgument.QuoteMode.QUOTE_NOTHING));
  }
}
