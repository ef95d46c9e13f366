/*
 * Adds a profiler page to the IDE's Options dialog, whose controller moves settings between one
 * stored options string and a shared SettingsPanel. The page loads its state with update, which
 * parses the stored string into ProfilerSettings. It saves with applyChanges, which serializes the
 * panel back to a properties string. update, isChanged and applyChanges all dereference the static
 * panel, so getComponent must have run first.
 */
package com.alvero.plugin.netbeans70.settings;

import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsCategory;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;

public final class AlveRoOptionsCategory extends OptionsCategory {

  @Override
  public Icon getIcon() {
    return new ImageIcon(ImageUtilities.loadImage("com/alvero/plugin/netbeans70/settings/profilerSettings.png"));
  }

  @Override
  public java.lang.String getCategoryName() {
    return "AlveRo Profiler";
  }

  @Override
  public java.lang.String getTitle() {
    return "AlveRo Java Profiler Integration";
  }

  @Override
  public OptionsPanelController create() {
    return new ProfilerPanelController();
  }


  private static final class ProfilerPanelController extends OptionsPanelController {
    // Shared by all controllers; created lazily on first getComponent call
    private static SettingsPanel panel;

    public void update() {
      panel.setSettings(new ProfilerSettings(AlveRoProfilerSettings2.getExternalizedOptions()));
    }

    public void applyChanges() {
      AlveRoProfilerSettings2.setExternalizedOptions(panel.getSettings().toPropertiesString());
    }

    public void cancel() {
    }

    public boolean isValid() {
      return true;
    }

    public boolean isChanged() {
      String externalizedOptions = AlveRoProfilerSettings2.getExternalizedOptions();
      // An absent value counts as empty, so it compares the same as the getter's "" default.
      if (externalizedOptions == null) externalizedOptions = "";
      // Change detection is purely textual: any difference between the stored string and the
      // panel's serialized settings reports a change.
      return !externalizedOptions.equals(panel.getSettings().toPropertiesString());
    }

    public JComponent getComponent(Lookup lookup) {
      // The first call creates the panel and every later controller reuses it.
      if (panel == null) {
        panel = new SettingsPanel();
      }
      return panel;
    }

    public HelpCtx getHelpCtx() {
      return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    }

  }
}
