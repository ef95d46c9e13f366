/* Stand-in for IntelliJ IDEA's execution framework, which Debian's IntelliJ core lacks: only what the plugin calls, done plainly. */
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.GenericProgramRunner;

/** The state of a Java run: the java command line it starts is made from its JavaParameters. */
public class JavaCommandLineState implements RunProfileState {
  private final JavaParameters parameters;

  public JavaCommandLineState(JavaParameters parameters) {
    this.parameters = parameters;
  }

  public JavaParameters getJavaParameters() {
    return parameters;
  }

  /** Prints the java command line it would start and returns it as the run's output. */
  @Override
  public ExecutionResult execute(Executor executor, GenericProgramRunner runner) {
    // Unlike IntelliJ, which launches the process, this starts nothing.
    String commandLine = parameters.getCommandLine();
    System.out.println("run: " + commandLine);
    return () -> commandLine;
  }
}
