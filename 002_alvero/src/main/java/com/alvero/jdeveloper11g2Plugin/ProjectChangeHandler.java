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

    public void projectOpened(Project project) {
        // Identity comparison: events for any project other than the active one are ignored.
        if (project == main.activeProject) {
            scheduleRefresh();
        }
    }

    public void projectPropertiesChanged(ProjectChangeEvent event) {
        if (event.getProject() == main.activeProject) {
            scheduleRefresh();
        }
    }

    private void scheduleRefresh() {
        final Runnable runnable = new RefreshTask(this);
        // On the event thread the refresh runs at once; otherwise it is queued, so
        // onProjectChanged always runs on the event thread.
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }
}
