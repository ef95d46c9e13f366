/*
 * Keyboard context, registered under a fixed context name, that offers three actions for global
 * shortcuts: the run manager, profile and profiler settings actions.
 */
package com.alvero.jdeveloper11g2Plugin;

import java.util.HashSet;
import java.util.Set;

import oracle.ide.keyboard.XMLKeyStrokeContext;
import oracle.ide.runner.Runner;

final class RunnerKeyStrokeContext extends XMLKeyStrokeContext {
    /**
     * Context id handed to the XML keystroke context base class.
     */
    private static final String contextName = "com.alvero.jdeveloper11g2Plugin.RunnerGlobalKeys";

    RunnerKeyStrokeContext() {
        super(contextName);
    }

    /**
     * Shortcuts apply to the run manager action and the profiler's profile and settings actions.
     */
    public Set getAllActions(boolean global) {
        if (global) {
            final Set actions = new HashSet();
            actions.add(Runner.getRunner().getViewRunManagerAction());
            actions.add(Main.profileProjectAction);
            actions.add(Main.profilerSettingsAction);
            return actions;
        } else {
            // Non-global requests get null, not an empty set, so actions are only offered in the
            // global scope.
            return null;
        }
    }
}
