/*
 * Holds one boolean that any code given the object can read and overwrite; the no-argument
 * constructor starts it at false.
 */
package com.alvero.util;

public class MutableBoolean {

  private boolean value;

  public MutableBoolean(boolean value) {
    this.value = value;
  }

  public MutableBoolean() {
    this(false);
  }

  public void set(boolean value) {
    this.value = value;
  }

  public boolean get() {
    return value;
  }

  @Override
  public String toString() {
    return Boolean.toString(value);
  }
}
