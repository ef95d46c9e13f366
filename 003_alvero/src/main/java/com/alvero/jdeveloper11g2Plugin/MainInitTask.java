package com.alvero.jdeveloper11g2Plugin;

/**
 * Wraps Main.refreshActions as a Runnable so it can be queued or run later.
 */
class MainInitTask implements Runnable {
    final Main main;

    MainInitTask(Main main) {
        this.main = main;
    }

    public void run() {
        main.refreshActions();
    }
}
