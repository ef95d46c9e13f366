/*
 * Listens for project changes and rebuilds main's run-configuration actions when the opened or
 * changed project is the same object as main.activeProject; other projects are ignored. The
 * rebuild always runs on the Swing event thread: directly when already there, otherwise queued
 * with invokeLater.
 */
package com.alvero.jdeveloper11g2Plugin;

import java.awt.EventQueue;

import oracle.ide.model.Project;
import oracle.ide.model.ProjectChangeEvent;
import oracle.ide.model.ProjectChangeListener;

class ProjectChangeHandler extends ProjectChangeListener {
  final Main main;

  ProjectChangeHandler(Main main) {
    this.main = main;
  }

// Overridden Methods ------------------------------------------------------------------------------------------

  public void projectOpened(Project project){
    if (project == main.activeProject){
      rebuildOnDispatchThread();
    }
  }

  public void projectPropertiesChanged(ProjectChangeEvent event){
    if (event.getProject() == main.activeProject){
      rebuildOnDispatchThread();
    }
  }

  private void rebuildOnDispatchThread(){
    Runnable r = new Runnable(){
      public void run(){
        main.rebuildRunConfigActions();
      }
    };
    if (EventQueue.isDispatchThread()){
      r.run();
    } else {
      EventQueue.invokeLater(r);
    }
  }
}
