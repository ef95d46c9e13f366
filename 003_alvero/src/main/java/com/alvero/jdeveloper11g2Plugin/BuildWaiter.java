/*
 * Named background thread that blocks in the unified build system's join call, treating an
 * interrupt like completion, then queues main.refreshActions onto the Swing event thread.
 */
package com.alvero.jdeveloper11g2Plugin;

import java.awt.EventQueue;

import oracle.jdeveloper.compiler.UnifiedBuildSystem;

class BuildWaiter extends Thread {
  final Main main;

  BuildWaiter(Main main, String name) {
    super(name);
    this.main = main;
  }

  public void run()
  {
    try {
      UnifiedBuildSystem.getInstance().join(0);
    } catch (InterruptedException e) {
    }
    EventQueue.invokeLater(new Runnable()
    {
      public void run() {
        main.refreshActions();
      }
    });
  }
}
