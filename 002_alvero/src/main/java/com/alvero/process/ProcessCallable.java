/*
 * The task that ProcessRunner.startAsync wraps in a FutureTask: call collects the process output
 * on the task's thread, using the runner's capture and encoding settings as they are at that
 * moment.
 */
package com.alvero.process;

import java.util.concurrent.Callable;

class ProcessCallable implements Callable<ProcessResult> {
  final ProcessRunner runner;
  final Process process;

  ProcessCallable(ProcessRunner runner, Process process) {
    this.runner = runner;
    this.process = process;
  }

  public ProcessResult collect() {
    return ProcessRunner.collectOutput(process, runner.captureOutput, runner.encoding);
  }

  @Override
  public ProcessResult call() {
    return collect();
  }
}
