package com.alvero.idea14_1Plugin;

import com.intellij.openapi.options.SettingsEditor;
import com.alvero.integration.OptionsPanel;
import com.alvero.integration.ProfilingOptions;
import com.alvero.util.Assert;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits MySettings through an OptionsPanel that exists only between createEditor and
 * disposeEditor.
 */
final class MySettingsEditor extends SettingsEditor<MySettings> {
    @Nullable
    private OptionsPanel editor;

    MySettingsEditor() {
    }

    /**
     * Parses the stored string into ProfilingOptions; applyEditorTo stores the externalized form
     * back, so the two round-trip.
     */
    public void resetEditorFrom(@NotNull MySettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Reset and apply require createEditor to have run first.
        OptionsPanel panel = this.editor;
        if (panel == null) {
            Assert.fail();
        }
        panel.setOptions(new ProfilingOptions(settings.myExternalizedOptions));
    }

    public void applyEditorTo(@NotNull MySettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        OptionsPanel panel = this.editor;
        if (panel == null) {
            Assert.fail();
        }
        settings.myExternalizedOptions = panel.getOptions().externalize();
    }

    @NotNull
    public JComponent createEditor() {
        this.editor = new OptionsPanel();
        OptionsPanel panel = this.editor;
        if (panel != null) {
            return panel;
        }
        throw new IllegalStateException("Method must not return null");
    }

    public void disposeEditor() {
        this.editor = null;
    }
}
