/*
 * A LineCallback that passes each non-null line to onLine and always returns true, so reading is
 * never stopped early.
 */
package com.alvero.util;

public abstract class LineConsumer implements LineCallback {
  protected abstract void onLine(String line, int lineNumber);

  @Override
  public boolean handleLine(String line, int lineNumber) {
    if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    onLine(line, lineNumber);
    return true;
  }
}
