/*
 * Immutable sample of a thread id, a depth and a long timeNanos, with a shared empty array.
 */
package com.alvero.protocol;

public final class SampleRecord {

  public final int threadId;
  public final int depth;
  public final long timeNanos;

  public SampleRecord(int threadId, int depth, long timeNanos) {
    this.threadId = threadId;
    this.depth = depth;
    this.timeNanos = timeNanos;
  }

  public final static SampleRecord[] EMPTY_ARRAY = new SampleRecord[0];
}
