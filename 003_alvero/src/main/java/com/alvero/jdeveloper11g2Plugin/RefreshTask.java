package com.alvero.jdeveloper11g2Plugin;

class RefreshTask implements Runnable {
    final ProjectChangeHandler handler;

    RefreshTask(ProjectChangeHandler handler) {
        this.handler = handler;
    }

    /**
     * Run on the event thread by ProjectChangeHandler.scheduleRefresh.
     */
    public void run() {
        handler.main.rebuildRunConfigActions();
    }
}
