/* Stand-in for IntelliJ IDEA's tool windows, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String RUN = "Run";
}
