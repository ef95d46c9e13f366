package com.alvero.util;

public final class Defaults {

  /**
   * Returns first when it is non-null, otherwise second, which must not be null.
   */
  public static <T> T firstNonNull(T first, T second) {
    if (second == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (first != null) {
      second = first;
    }
    if (second == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return second;
  }
}
