/*
 * Deletes a tree bottom-up when driven by FileUtils.walkTree: each file is deleted as it is
 * visited, and each directory is deleted when it is left, after its children are gone.
 */
package com.alvero.util;

import java.io.File;

final class FileDeleter extends AbortableFileVisitor {
    
    public FileDeleter() {}
    
    @Override
    public void visitFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        FileUtils.deleteFile(file);
    }
    
    @Override
    public void leaveDirectory(File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        FileUtils.deleteFile(dir);
    }
}
