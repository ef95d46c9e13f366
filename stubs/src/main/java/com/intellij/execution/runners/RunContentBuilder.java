/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.ui.RunContentDescriptor;

public class RunContentBuilder {
  private final ExecutionResult result;
  private final ExecutionEnvironment environment;

  public RunContentBuilder(ExecutionResult result, ExecutionEnvironment environment) {
    this.result = result;
    this.environment = environment;
  }

  /** Shows the run in a tab of the executor's tool window. */
  public RunContentDescriptor showRunContent(RunContentDescriptor reuse) {
    // The reuse argument is ignored; IntelliJ reuses that tab.
    RunContentDescriptor descriptor = new RunContentDescriptor(environment.getRunProfile().getName(), result.getOutput());
    System.out.println(environment.getExecutor().getToolWindowId() + " tool window: " + descriptor.getDisplayName());
    return descriptor;
  }
}
