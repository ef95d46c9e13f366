/*
 * Keystroke context that, when asked for global actions, returns a new set holding the runner's
 * run-manager view action and Main's run-project, profile-project and profile-file actions; for
 * non-global requests it returns null.
 */
package com.alvero.jdeveloper11g2Plugin;

import java.util.HashSet;
import java.util.Set;

import oracle.ide.keyboard.XMLKeyStrokeContext;
import oracle.ide.runner.Runner;

final class ProfilerKeyStrokeContext extends XMLKeyStrokeContext {
  private static final String CONTEXT_NAME = "com.alvero.jdeveloper11g2Plugin.RunnerGlobalKeys";

  ProfilerKeyStrokeContext() {
    super(CONTEXT_NAME);
  }

  public Set<?> getAllActions(boolean global) {
    if (global) {
      HashSet actions = new HashSet();
      actions.add(Runner.getRunner().getViewRunManagerAction());
      actions.add(Main.runProjectAction);
      actions.add(Main.profileProjectAction);
      actions.add(Main.profileFileAction);
      return actions;
    }
    return null;
  }
}
