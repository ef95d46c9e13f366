/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.configurations;

public interface ModuleRunProfile extends RunProfile {
}
