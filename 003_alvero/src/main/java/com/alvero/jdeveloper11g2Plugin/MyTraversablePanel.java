/*
 * Project settings page that hosts a SettingsPanel: on entry it reads the options string from the
 * project's property data, parses it into ProfilerSettings and shows it, and on exit writes the
 * panel's settings back as a properties string.
 */
package com.alvero.jdeveloper11g2Plugin;

import com.alvero.util.Assertions;
import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;

import java.awt.BorderLayout;

import oracle.ide.model.panels.ProjectSettingsTraversablePanel;
import oracle.ide.panels.TraversableContext;

public final class MyTraversablePanel extends ProjectSettingsTraversablePanel {
  private final SettingsPanel settingsPanel;

  public MyTraversablePanel() {
    setLayout(new BorderLayout());
    settingsPanel = new SettingsPanel();
    add(settingsPanel, BorderLayout.CENTER);
  }

  public void onProjectPanelEntry(TraversableContext context) {
    if (context == null)
      Assertions.fail();
    MySettings settings = MySettings.getInstance(getPropertyData(context));
    settingsPanel.setSettings(new ProfilerSettings(settings.getExternalizedOptions()));
  }

  public String getDataKey() {
    return Main.SETTINGS_KEY;
  }

  /**
   * Names the single key this page edits inside the structure that getDataKey points to.
   */
  public String[] getPropertyKeys() {
    return new String[] { MySettings.OPTIONS_KEY };
  }

  public void onExit(TraversableContext context) {
    if (context == null)
      Assertions.fail();
    MySettings settings = MySettings.getInstance(getPropertyData(context));
    settings.setExternalizedOptions(settingsPanel.getSettings().toPropertiesString());
  }
}
