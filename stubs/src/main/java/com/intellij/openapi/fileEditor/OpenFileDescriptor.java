/* Stand-in for IntelliJ IDEA's editor, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A place in a file: an offset, or a 0-based line and column. */
public class OpenFileDescriptor {
  private final Project project;
  private final VirtualFile file;
  private final int offset;
  private final int line;
  private final int column;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    this(project, file, offset, -1, -1);
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    this(project, file, -1, line, column);
  }

  private OpenFileDescriptor(Project project, VirtualFile file, int offset, int line, int column) {
    this.project = project;
    this.file = file;
    this.offset = offset;
    this.line = line;
    this.column = column;
  }

  public Project getProject() {
    return project;
  }

  public VirtualFile getFile() {
    return file;
  }

  public int getOffset() {
    return offset;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }
}
