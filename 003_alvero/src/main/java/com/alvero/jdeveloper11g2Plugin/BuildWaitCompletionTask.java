/*
 * Event-thread callback that BuildWaitThread posts once the build has finished; it refreshes
 * Main's actions.
 */
package com.alvero.jdeveloper11g2Plugin;

class BuildWaitCompletionTask implements Runnable {

    final BuildWaitThread thread;

    BuildWaitCompletionTask(BuildWaitThread thread) {
        this.thread = thread;
    }
    public void run() {
        thread.main.refreshActions();
    }

}
