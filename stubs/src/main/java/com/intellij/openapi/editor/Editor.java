/* Stand-in for IntelliJ IDEA's editor, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();
}
