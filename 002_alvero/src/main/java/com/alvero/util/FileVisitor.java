/*
 * FileUtils.walkTree invokes these callbacks for each entry and polls isCancelled to stop.
 */
package com.alvero.util;

import java.io.File;

public interface FileVisitor {
    boolean isCancelled();
    
    void visitFile(File file);
    
    void enterDirectory(File dir);
    
    void leaveDirectory(File dir);
}
