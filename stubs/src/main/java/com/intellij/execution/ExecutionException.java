/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution;

public class ExecutionException extends Exception {
  public ExecutionException(String message) {
    super(message);
  }
}
