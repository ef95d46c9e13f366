/*
 * A runtime exception that can also carry an optional Runnable cleanup action, which catchers read
 * back through getCleanup. Every constructor ends in the three-argument one, and only that one can
 * set the cleanup.
 */
package com.alvero.util;

public class CleanupException extends RuntimeException {
  private final Runnable cleanup;

  public CleanupException(String message) {
    this(message, null, null);
  }

  /**
   * An existing CleanupException is returned as is, so wrapping twice never nests. Any other
   * throwable becomes the cause of a new instance that has the same message and no cleanup.
   */
  public static CleanupException wrap(Throwable e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (e instanceof CleanupException) {
      CleanupException cleanupException = (CleanupException) e;
      if (cleanupException != null) return cleanupException;
      throw new IllegalStateException("Method must not return null");
    }
    return new CleanupException(e.getMessage(), e);
  }

  public CleanupException(String message, Throwable cause) {
    this(message, cause, null);
  }

  public CleanupException(String message, Throwable cause, Runnable cleanup) {
    super(message, cause);
    this.cleanup = cleanup;
  }

  public CleanupException(String message, String alreadyFailedMessage) {
    this(message, new CleanupException(alreadyFailedMessage), null);
  }

  public final Runnable getCleanup() {
    return cleanup;
  }
}
