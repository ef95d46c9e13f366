package com.alvero.plugin.netbeans70;

import com.alvero.ideplugin.PluginServer;
import com.alvero.plugin.netbeans70.navigate.ProfilerBridge;

import org.openide.modules.ModuleInstall;

/**
 * The module installer: when NetBeans restores the module, the plugin server starts answering the
 * profiler UI.
 */
public final class Installer extends ModuleInstall {
  /**
   * Called when NetBeans restores the module; from then on the plugin server answers the profiler
   * UI through the bridge.
   */
  @Override
  public void restored() {
    PluginServer.start(new ProfilerBridge());
  }
}
