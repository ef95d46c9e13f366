/* Stand-in for IntelliJ IDEA's settings editors, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<S> {
  public abstract void resetEditorFrom(S settings);

  public abstract void applyEditorTo(S settings);

  public abstract JComponent createEditor();

  public abstract void disposeEditor();
}
