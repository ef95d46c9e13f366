package com.alvero.jdeveloper11g2Plugin;

import com.alvero.ide2.ProfilerSettings;
import com.alvero.ide2.ProfilerSettingsPanel;
import com.alvero.util.Assertions;

import java.awt.BorderLayout;

import oracle.ide.model.panels.ProjectSettingsTraversablePanel;
import oracle.ide.panels.TraversableContext;

final class MyTraversablePanel extends ProjectSettingsTraversablePanel {
    private final ProfilerSettingsPanel optionsPanel;

    public MyTraversablePanel() {
        setLayout(new BorderLayout());

        optionsPanel = new ProfilerSettingsPanel();
        add(optionsPanel, BorderLayout.CENTER);
    }

    public void onProjectPanelEntry(TraversableContext context) {
        if (context == null) {
            Assertions.fail();
        }

        final MySettings settings = MySettings.getInstance(getPropertyData(context));
        optionsPanel.applySettings(new ProfilerSettings(settings.getExternalizedOptions()));
    }

    public String getDataKey() {
        return "YJPSettings";
    }

    public String[] getPropertyKeys() {
        return new String[]{"options"};
    }

    public void onExit(TraversableContext context) {
        if (context == null) {
            Assertions.fail();
        }

        final MySettings settings = MySettings.getInstance(getPropertyData(context));
        settings.setExternalizedOptions(optionsPanel.collectSettings().toPropertiesString());
    }
}
