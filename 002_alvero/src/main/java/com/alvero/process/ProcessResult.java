package com.alvero.process;

import com.alvero.util.Strings;

/**
 * Output of a finished or failed subprocess.
 */
public final class ProcessResult {
  /**
   * May be empty but never null. Does not include a trailing empty line.
   */
  public final String[] stdout;

  /**
   * May be empty but never null. Does not include a trailing empty line.
   */
  public final String[] stderr;

  /**
   * Non-null if an exception occurs during the process execution.
   */
  public final String error;

  /**
   * -1 when execution failed in executeSafely.
   */
  public final int exitCode;

  public ProcessResult(String[] stdout, String[] stderr, /*Nullable*/ String error, int exitCode) {
    if (stdout == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (stderr == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    this.stdout = stdout;
    this.stderr = stderr;
    this.error = error;
    this.exitCode = exitCode;
  }

  /**
   * Multi-line text for logs; empty streams and a null error are omitted.
   */
  public String describe() {
    StringBuilder builder = new StringBuilder();
    builder.append("  exit code: ").append(exitCode).append('\n');
    if (error != null)
      builder.append("  error: ").append(error).append('\n');

    if (stdout.length != 0)
      builder.append("  stdout:\n").append(Strings.joinWithPrefix("   |", stdout, "\n", true));

    if (stderr.length != 0)
      builder.append("  stderr:\n").append(Strings.joinWithPrefix("   |", stderr, "\n", true));

    String result = builder.toString();
    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }

  /**
   * Stdout followed by stderr, without separating them.
   */
  public String getOutputText() {
    String result = Strings.joinLines(stdout) + Strings.joinLines(stderr);
    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }
}
