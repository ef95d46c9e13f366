/*
 * Bridges the stored options string and the profiler settings panel. Reset parses the string into
 * ProfilerSettings for the panel, and apply writes the panel's properties string back into
 * MySettings.
 */
package com.alvero.idea14_1Plugin;

import com.intellij.openapi.options.SettingsEditor;
import com.alvero.ideplugin.ProfilerSettings;
import com.alvero.ideplugin.SettingsPanel;
import com.alvero.util.Assertions;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits MySettings through a SettingsPanel that exists only between createEditor and
 * disposeEditor.
 */
final class MySettingsEditor extends SettingsEditor<MySettings> {
    @Nullable
    private SettingsPanel editor;

    MySettingsEditor() {
    }

    /**
     * Parses the stored string into ProfilerSettings; applyEditorTo stores the externalized form
     * back, so the two round-trip.
     */
    public void resetEditorFrom(@NotNull MySettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        SettingsPanel panel = this.editor;
        if (panel == null) {
            Assertions.fail();
        }
        panel.setSettings(new ProfilerSettings(settings.myExternalizedOptions));
    }

    public void applyEditorTo(@NotNull MySettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        SettingsPanel panel = this.editor;
        if (panel == null) {
            Assertions.fail();
        }
        // Replaces the stored string wholesale with the panel's current settings.
        settings.myExternalizedOptions = panel.getSettings().toPropertiesString();
    }

    @NotNull
    public JComponent createEditor() {
        // Each call builds a fresh panel and drops any earlier one; the panel gets its values only
        // when resetEditorFrom is called.
        this.editor = new SettingsPanel();
        return this.editor;
    }

    public void disposeEditor() {
        this.editor = null;
    }
}
