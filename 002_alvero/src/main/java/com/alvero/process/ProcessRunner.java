/*
 * Runs an external command and gathers its exit code and, optionally, its output. Setters
 * configure a ProcessBuilder and return this for chaining. startAsync starts the process and runs
 * a ProcessCallable in a FutureTask on a new daemon thread. That callable's collectOutput starts
 * one OutputReader per stream, waits for the exit and builds a ProcessResult. execute forces
 * capture and blocks on that future, while executeSafely turns any exception into a result with
 * exit code -1; killProcess runs a forced kill by pid.
 */
package com.alvero.process;

import com.alvero.ProfilerConfig;
import com.alvero.util.ArrayUtils;
import com.alvero.util.CleanupException;
import com.alvero.util.ObjectRef;
import com.alvero.util.Strings;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class ProcessRunner {
  /**
   * When ProfilerConfig.isIbmOrOpenJ9Vm is set, the exit status is polled rather than waited for,
   * and the readers are joined with a timeout.
   */
  static final boolean POLL_EXIT_STATUS = ProfilerConfig.isIbmOrOpenJ9Vm;

  public static ProcessResult killProcess(int pid) {
    ProcessRunner runner;
    if (ProfilerConfig.isWindows) {
      // On Windows the kill goes through cmd /c TaskKill /f and its output is decoded with the
      // console encoding; elsewhere kill -9 is used.
      runner = new ProcessRunner("cmd", "/c", "TaskKill /f /pid " + pid);
      String encoding = getConsoleEncoding();
      runner.setEncoding(encoding);
    }
    else
      runner = new ProcessRunner("kill", "-9", Integer.toString(pid));

    var result = runner.executeSafely();
    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }

  private final ProcessBuilder builder;
  /**
   * Read on the collector thread via ProcessCallable; null means the OutputReader default of
   * UTF-8.
   */
  String encoding;
  /**
   * When false, collectOutput returns null instead of a ProcessResult.
   */
  boolean captureOutput;

  public ProcessRunner(/*NotNull*/ String... command) {
    if (command == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    builder = new ProcessBuilder(command);
  }

  /**
   * Whether the subprocess's stdout and stderr are captured in ProcessResult or not.
   * Default is false.
   */
  public ProcessRunner setCaptureOutput(boolean captureOutput) {
    this.captureOutput = captureOutput;
    return this;
  }

  public ProcessRunner setEncoding(/*Nullable*/ String encoding) {
    this.encoding = encoding;
    return this;
  }

  public ProcessRunner useDefaultEncoding() {
    return setEncoding(Strings.UTF8.name());
  }

  public ProcessRunner setDirectory(/*NotNull*/ File dir) {
    if (dir == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    builder.directory(dir);
    return this;
  }

  public ProcessRunner setEnvironmentVariable(/*NotNull*/ String name, /*NotNull*/ String value) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (value == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    builder.environment().put(name, value);
    return this;
  }

  /**
   * Never throws IOException.
   */
  public /*NotNull*/ ProcessResult execute() {
    // Capture is forced on, and stays on for later calls, because collectOutput builds a result
    // only when capturing.
    setCaptureOutput(true);
    ProcessResult result;
    try {
      result = executeAsync().get();
    } catch (ExecutionException e) {
      // An ExecutionException from the collector thread is rethrown with the full command listed
      // one argument per line, indented by two spaces.
      throw new CleanupException(
          "Cannot execute command:\n" + Strings.joinWithPrefix("  ", builder.command(), "\n", true)
              + '\n' + "Cause: " + e.toString(), e);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }

    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }

  public /*NotNull*/ ProcessResult executeSafely() {
    ProcessResult result;
    try {
      result = execute();
    } catch (Exception e) {
      // Any exception, including a failed process start, becomes a result with empty output, the
      // exception text as error and exit code -1.
      return new ProcessResult(ArrayUtils.EMPTY_STRING_ARRAY, ArrayUtils.EMPTY_STRING_ARRAY, e.toString(), -1);
    }

    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }

  /**
   * Never throws IOException.
   */
  public /*NotNull*/ Future<ProcessResult> executeAsync() {
    var future = startAsync(null);
    if (future == null)
      throw new IllegalStateException("Method must not return null");

    return future;
  }

  public /*NotNull*/ Future<ProcessResult> startAsync(/*Nullable*/ ObjectRef<Process> processHolder) {
    Process process;
    try {
      process = builder.start();
    } catch (IOException e) {
      throw new CleanupException(
          "Cannot execute command:\n" + Strings.joinWithPrefix("  ", builder.command(), "\n", true)
              + '\n' + "Cause: " + e.toString(), e);
    }

    // processHolder gives the caller the started Process before the future completes.
    if (processHolder != null)
      processHolder.setValue(process);

    // The runner itself is passed in, so captureOutput and encoding are read when the task runs,
    // not when it is created.
    var task = new FutureTask<ProcessResult>(new ProcessCallable(this, process));
    var thread = new Thread(task);
    thread.setDaemon(true);
    thread.start();

    if (task == null)
      throw new IllegalStateException("Method must not return null");

    return task;
  }

  static ProcessResult collectOutput(/*NotNull*/ Process process, boolean captureOutput, /*Nullable*/ String encoding) {
    if (process == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // Synchronized, as with polling on a reader may still add lines while they are copied.
    var stdout = captureOutput ? Collections.synchronizedList(new ArrayList<String>()) : null;
    var stderr = captureOutput ? Collections.synchronizedList(new ArrayList<String>()) : null;
    // Both readers are started before the wait, so both pipes are drained while the child runs.
    var stdoutReader = new OutputReader(process.getInputStream(), stdout, "YJP-ReaderThread-stdout", encoding);
    var stderrReader = new OutputReader(process.getErrorStream(), stderr, "YJP-ReaderThread-stderr", encoding);
    stdoutReader.start();
    stderrReader.start();

    if (captureOutput) {
      int exit = 0;
      if (POLL_EXIT_STATUS) {
        while (true) {
          try {
            // exitValue throws while the process is still running; each failure sleeps 500 ms and
            // retries, so an exit is seen within about half a second.
            exit = process.exitValue();
            break;
          } catch (Exception e) {
            try {
              Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
          }
        }
      }
      else {
        try {
          // If the thread is interrupted, exit stays 0.
          exit = process.waitFor();
        } catch (InterruptedException e) {
          // ignore
        }
      }
      // finish waits for both readers, so the lists are complete before they are copied into
      // arrays.
      stdoutReader.finish();
      stderrReader.finish();
      return new ProcessResult(ArrayUtils.toStringArray(stdout), ArrayUtils.toStringArray(stderr), null, exit);
    }
    // Without capture, the readers still drain the streams, but the method returns at once without
    // waiting for the exit.
    return null;
  }

  public static /*Nullable*/ String getConsoleEncoding() {
    // Console.encoding() is not public, so it is called via reflection
    try {
      Method m = Console.class.getDeclaredMethod("encoding");
      m.setAccessible(true);
      // The method is invoked with a null receiver; any failure, such as a missing method or
      // denied access, yields null.
      return (String) m.invoke(null);
    } catch (Throwable e) {
      return null;
    }
  }
}
