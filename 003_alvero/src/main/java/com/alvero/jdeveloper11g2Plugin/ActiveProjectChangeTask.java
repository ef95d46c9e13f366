/*
 * Forwards an active-project change notice to Main and ignores every other update message.
 */
package com.alvero.jdeveloper11g2Plugin;

import oracle.ide.Ide;
import oracle.ide.IdeConstants;
import oracle.ide.model.UpdateMessage;

class ActiveProjectChangeTask implements Runnable {
    final Main main;
    final UpdateMessage updateMessage;
    final Object system;

    ActiveProjectChangeTask(Main main, UpdateMessage updateMessage, Object system) {
        this.main = main;
        this.updateMessage = updateMessage;
        this.system = system;
    }

    public void run() {
        final int messageId = updateMessage.getMessageID();
        // Both checks must pass: the message must come from the IDE's own system object (compared
        // by identity) and must carry the active-project-changed id.
        if (system == Ide.getSystem() && messageId == IdeConstants.ACTIVE_PROJECT_CHANGED) {
            main.onActiveProjectChanged();
        }
    }
}
