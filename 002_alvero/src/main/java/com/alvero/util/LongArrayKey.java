/*
 * Makes a long array usable as a hash key by comparing contents with Arrays.equals and caching
 * Arrays.hashCode.
 */
package com.alvero.util;

import java.util.Arrays;

final class LongArrayKey {

  private final long[] values;

  private int hash;

  public LongArrayKey(long[] values) {
    this.values = values;
  }

  @Override
  public boolean equals(Object other) {
    return (other instanceof LongArrayKey) && Arrays.equals(values, ((LongArrayKey) other).values);
  }

  @Override
  public int hashCode() {
    int h = hash;
    // 0 marks a hash not yet computed, so a computed 0 is stored as 1 to keep it cached.
    if (h == 0) {
      h = Arrays.hashCode(values);
      if (h == 0) h = 1;
      hash = h;
    }
    return h;
  }
}
