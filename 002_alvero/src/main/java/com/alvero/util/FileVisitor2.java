/*
 * Callbacks a directory walk makes for files and for entering and leaving directories.
 */
package com.alvero.util;

import java.io.File;

public interface FileVisitor2 {
  void visitFile(File file);

  void enterDir(File dir);

  void exitDir(File dir);
}
