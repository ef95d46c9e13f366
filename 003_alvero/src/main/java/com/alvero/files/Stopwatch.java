/*
 * Measures elapsed time from construction or the last reset using System.nanoTime, which does not
 * follow wall-clock changes.
 */
package com.alvero.files;

public final class Stopwatch {
   private long startNanos;

   public Stopwatch() {
      this.reset();
   }

   public void reset() {
      this.startNanos = System.nanoTime();
   }

   public long elapsedMillis() {
      // Integer division truncates, so 1,999,999 ns reads as 1 ms.
      return (System.nanoTime() - this.startNanos) / 1000000L;
   }

   public long elapsedNanos() {
      return System.nanoTime() - this.startNanos;
   }

   @Override
   public String toString() {
      long nanos = this.elapsedNanos();
      return "{ms=" + nanos / 1000000L + "; ns=" + nanos + "}";
   }
}
