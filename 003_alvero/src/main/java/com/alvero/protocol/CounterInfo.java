/*
 * Immutable record of a name, an int count, and total and self times as longs, with a shared
 * zero-length EMPTY_ARRAY for callers that have no entries.
 */
package com.alvero.protocol;

import org.jetbrains.annotations.NotNull;

public final class CounterInfo {

  @NotNull public final String name;
  public final int count;
  public final long totalTime;
  public final long selfTime;

  public CounterInfo(@NotNull String name, int count, long totalTime, long selfTime) {
    this.name = name;
    this.count = count;
    this.totalTime = totalTime;
    this.selfTime = selfTime;
  }

  public static final CounterInfo[] EMPTY_ARRAY = new CounterInfo[0];
}
