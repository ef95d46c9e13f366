/* Stand-in for IntelliJ IDEA's editor, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Opens text editors over the files' real documents and prints where each one opens. */
public class FileEditorManager {
  private final Project project;

  private FileEditorManager(Project project) {
    this.project = project;
  }

  public static FileEditorManager getInstance(Project project) {
    // A new manager per call, unlike IntelliJ, which keeps one per project.
    return new FileEditorManager(project);
  }

  public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    Document document = FileDocumentManager.getInstance().getDocument(descriptor.getFile());
    int line = descriptor.getOffset() >= 0 ? document.getLineNumber(descriptor.getOffset()) : descriptor.getLine();
    String where = descriptor.getOffset() >= 0 ? "offset " + descriptor.getOffset() + ", line " + (line + 1)
        : "line " + (line + 1) + ", column " + descriptor.getColumn();
    System.out.println("editor [" + project.getName() + "]: " + descriptor.getFile().getPath() + " at " + where);
    return () -> document;
  }
}
