/* Stand-in for IntelliJ IDEA's project JDK, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getHomePath();
}
