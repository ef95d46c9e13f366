/*
 * Supplies a FileVisitor whose callbacks only reject null arguments and whose cancellation flag,
 * once set through cancel, is never cleared. Subclasses can override just the callbacks they need
 * and call cancel to make FileUtils.walkTree stop early.
 */
package com.alvero.util;

import java.io.File;

public class AbortableFileVisitor implements FileVisitor {
    private boolean cancelled;
    
    @Override
    public boolean isCancelled() {
        return cancelled;
    }
    
    public final void cancel() {
        cancelled = true;
    }
    
    @Override
    public void visitFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }
    
    @Override
    public void enterDirectory(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }
    
    @Override
    public void leaveDirectory(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }
}
