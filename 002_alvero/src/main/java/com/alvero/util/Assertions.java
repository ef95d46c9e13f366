/*
 * Check helpers that throw on failure: fail throws IllegalStateException, while the null-element
 * check and each assertEquals overload throw IllegalArgumentException, the latter with both values
 * in the message.
 */
package com.alvero.util;

import java.util.Objects;

public final class Assertions {

  private Assertions() {}

  /**
   * Scanning from the end means the reported index is the last null in the array.
   */
  public static void requireNoNullElements(Object[] array) {
    if (array == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (int i = array.length - 1; i >= 0; i--) {
      if (array[i] == null) {
        throw new IllegalArgumentException("array contains null at " + i + "; length=" + array.length);
      }
    }
  }

  public static void fail() {
    throw new IllegalStateException("assertion failed");
  }

  public static void assertEquals(int a, int b) {
    if (a != b) {
      throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
    }
  }

  public static void assertEquals(long a, long b) {
    if (a != b) {
      throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
    }
  }

  /**
   * Uses primitive !=, so two NaN arguments fail while 0.0 and -0.0 pass.
   */
  public static void assertEquals(double a, double b) {
    if (a != b) {
      throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
    }
  }

  public static void assertEquals(float a, float b) {
    if (a != b) {
      throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
    }
  }

  public static void assertEquals(boolean a, boolean b) {
    if (a != b) {
      throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
    }
  }

  /**
   * Objects.equals lets two nulls pass.
   */
  public static void assertEquals(Object a, Object b) {
    if (!Objects.equals(a, b)) {
      throw new IllegalArgumentException("assertion failed: " + a + " != " + b);
    }
  }
}
