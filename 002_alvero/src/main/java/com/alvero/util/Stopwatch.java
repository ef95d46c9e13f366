/*
 * Measures time since construction or the last reset using System.nanoTime. Milliseconds are
 * truncated, so 1,999,999 ns reports 1 ms.
 */
package com.alvero.util;

public final class Stopwatch {
  private long startNanos;

  public Stopwatch() {
    reset();
  }

  public void reset() {
    startNanos = System.nanoTime();
  }

  public long elapsedMillis() {
    return (System.nanoTime() - startNanos) / 1000000L;
  }

  public long elapsedNanos() {
    return System.nanoTime() - startNanos;
  }

  @Override
  public String toString() {
    long ns = elapsedNanos();
    return "{ms=" + (ns / 1000000L) + "; ns=" + ns + '}';
  }
}
