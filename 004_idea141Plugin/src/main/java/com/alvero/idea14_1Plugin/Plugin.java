/*
 * Application component that logs the IDE version at startup, sets the icon-format flag that
 * MyExecutor reads, and starts the plugin server with an IdeNavigator.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.components.ApplicationComponent;
import com.alvero.ideplugin.IdeLogger;
import com.alvero.ideplugin.PluginServer;

import org.jetbrains.annotations.NotNull;

public final class Plugin implements ApplicationComponent {
    public static boolean SVG_ICONS_SUPPORTED;

    @NotNull
    public String getComponentName() {
        return "Acme Java Profiler 2020.7-b376 Integration";
    }

    public void initComponent() {
        String fullVersion = ApplicationInfo.getInstance().getFullVersion();
        IdeLogger.writeLog("IDEA version: " + fullVersion);
        // This is a plain string comparison: "2019.3" passes, while "14.1" fails because '1' sorts
        // before '2'.
        SVG_ICONS_SUPPORTED = fullVersion.compareTo("2018") >= 0;
        PluginServer.start(new IdeNavigator());
    }

    public void disposeComponent() {
    }
}
