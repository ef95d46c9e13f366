/*
 * A mutable holder for a long value that starts at zero unless one is given. add wraps around on
 * overflow, just as plain long arithmetic does.
 */
package com.alvero.util;

public class MutableLong {
  private long value;

  public MutableLong(long value) {
    this.value = value;
  }

  public MutableLong() {
    this.value = 0;
  }

  public void setValue(long value) {
    this.value = value;
  }

  public void add(long l) {
    value += l;
  }

  public long getValue() {
    return value;
  }

  @Override
  public String toString() {
    return java.lang.Long.toString(value);
  }
}
