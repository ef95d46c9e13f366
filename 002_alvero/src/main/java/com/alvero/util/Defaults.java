package com.alvero.util;

public final class Defaults {

  /**
   * Returns defaultIfNull when it is non-null, otherwise result. Despite the parameter order, the
   * first argument takes priority.
   */
  public static <T> T firstNonNull(T defaultIfNull, T result) {
    if (result == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (defaultIfNull != null) {
      result = defaultIfNull;
    }
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
