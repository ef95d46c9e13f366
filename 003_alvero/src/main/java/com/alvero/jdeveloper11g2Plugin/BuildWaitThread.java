/*
 * Background thread that blocks on the unified build system and then posts a
 * BuildWaitCompletionTask to the event queue.
 */
package com.alvero.jdeveloper11g2Plugin;

import java.awt.EventQueue;

import oracle.jdeveloper.compiler.UnifiedBuildSystem;

class BuildWaitThread extends Thread {
    final Main main;

    BuildWaitThread(Main main, String name) {
        super(name);
        this.main = main;
    }

    public void run() {
        try {
            UnifiedBuildSystem.getInstance().join(0L);
        } catch (InterruptedException e) {
        }
        // This is also reached after an interruption, so the actions are refreshed whether or not
        // the wait finished.
        EventQueue.invokeLater(new BuildWaitCompletionTask(this));
    }
}
