/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  Project getProject();
}
