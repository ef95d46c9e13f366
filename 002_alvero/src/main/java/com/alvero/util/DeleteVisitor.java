/*
 * Deletes each visited file and, on exit, each directory. A failed delete sets the shared
 * MutableBoolean rather than stopping the walk. Under walkTree, a directory's delete runs after
 * its contents have been visited.
 */
package com.alvero.util;

import java.io.File;

final class DeleteVisitor extends DefaultFileVisitor {
  final MutableBoolean failures;

  public DeleteVisitor(MutableBoolean failures) {
    this.failures = failures;
  }

  public void visitFile(File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (!file.delete()) failures.set(true);
  }

  public void exitDir(File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (!file.delete()) failures.set(true);
  }
}
