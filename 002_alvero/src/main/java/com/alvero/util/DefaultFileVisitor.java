/*
 * A FileVisitor2 whose three callbacks do nothing beyond rejecting null, so subclasses override
 * only the events they need.
 */
package com.alvero.util;

import java.io.File;

public class DefaultFileVisitor implements FileVisitor2 {
  public void visitFile(File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
  }

  public void enterDir(File dir) {
    if (dir == null) throw new IllegalArgumentException("Parameter 1 must not be null");
  }

  public void exitDir(File dir) {
    if (dir == null) throw new IllegalArgumentException("Parameter 1 must not be null");
  }
}
