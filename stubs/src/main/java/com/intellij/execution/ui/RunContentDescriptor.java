/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.ui;

public class RunContentDescriptor {
  private final String displayName;
  private final String output;

  public RunContentDescriptor(String displayName, String output) {
    this.displayName = displayName;
    this.output = output;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getOutput() {
    return output;
  }
}
