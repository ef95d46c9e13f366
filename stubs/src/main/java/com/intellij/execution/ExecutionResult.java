/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution;

/** What a started run leaves: its console output. */
public interface ExecutionResult {
  String getOutput();
}
