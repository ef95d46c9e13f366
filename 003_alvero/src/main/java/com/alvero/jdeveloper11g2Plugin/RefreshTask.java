package com.alvero.jdeveloper11g2Plugin;

class RefreshTask implements Runnable {
    final ProjectChangeHandler handler;

    RefreshTask(ProjectChangeHandler handler) {
        this.handler = handler;
    }

    /**
     * Meant to run on the event thread, as ProjectChangeHandler.rebuildOnDispatchThread runs its rebuild.
     */
    public void run() {
        handler.main.rebuildRunConfigActions();
    }
}
