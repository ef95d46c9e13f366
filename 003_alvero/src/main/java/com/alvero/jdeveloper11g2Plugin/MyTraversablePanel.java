package com.alvero.jdeveloper11g2Plugin;

import com.alvero.util.Assertions;
import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;

import java.awt.BorderLayout;

import oracle.ide.model.panels.ProjectSettingsTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * Project settings page. It loads the options string into SettingsPanel on entry and writes it
 * back on exit.
 */
public final class MyTraversablePanel extends ProjectSettingsTraversablePanel {
  private final SettingsPanel settingsPanel;

  public MyTraversablePanel() {
    setLayout(new BorderLayout());
    settingsPanel = new SettingsPanel();
    add(settingsPanel, BorderLayout.CENTER);
  }

  public void onProjectPanelEntry(TraversableContext paramTraversableContext) {
    // A null context fails the assertion before any property lookup.
    if (paramTraversableContext == null)
      Assertions.fail();
    MySettings myPrefixSettings = MySettings.getInstance(getPropertyData(paramTraversableContext));
    settingsPanel.setSettings(new ProfilerSettings(myPrefixSettings.getExternalizedOptions()));
  }

  public String getDataKey() {
    // Must match the structure name used by MySettings.getInstance.
    return "YJPSettings";
  }

  public String[] getPropertyKeys() {
    // Lists the one key this page edits, the same one MySettings reads and writes.
    return new String[] { MySettings.OPTIONS_KEY };
  }

  public void onExit(TraversableContext paramTraversableContext) {
    if (paramTraversableContext == null)
      Assertions.fail();
    MySettings myPrefixSettings = MySettings.getInstance(getPropertyData(paramTraversableContext));
    // Stores the panel's current settings as a properties string, replacing the previous value.
    myPrefixSettings.setExternalizedOptions(settingsPanel.getSettings().toPropertiesString());
  }
}
