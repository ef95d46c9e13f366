/*
 * Stands for JRE bitness, with UNKNOWN for when it is not detected; toString returns the label,
 * while parse expects the constant name, such as _64.
 */
package com.alvero.process;

public enum Bitness {
  _32("_32_BIT"), _64("_64_BIT"), UNKNOWN("_BITNESS_UNKNOWN");

  public static Bitness[] copyValues() {
    return values().clone();
  }

  public static Bitness parse(String name) {
    return Enum.valueOf(Bitness.class, name);
  }

  private final String label;

  Bitness(String label) {
    if (label == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
