/*
 * Wraps the GridBagConstraints anchor constants in an enum whose package-private code field
 * carries the raw int, so callers in this package pass checked values instead of bare numbers.
 */
package com.alvero.layout;

import java.awt.GridBagConstraints;

public enum Anchor {

  CENTER(GridBagConstraints.CENTER),

  NORTH(GridBagConstraints.NORTH),

  SOUTH(GridBagConstraints.SOUTH),

  EAST(GridBagConstraints.EAST),

  WEST(GridBagConstraints.WEST),

  NORTHWEST(GridBagConstraints.NORTHWEST),

  SOUTHWEST(GridBagConstraints.SOUTHWEST),

  SOUTHEAST(GridBagConstraints.SOUTHEAST),

  BASELINE(GridBagConstraints.BASELINE),

  BASELINE_LEADING(GridBagConstraints.BASELINE_LEADING),

  BASELINE_TRAILING(GridBagConstraints.BASELINE_TRAILING);

  final int code;

  public static Anchor[] valuesCopy() {
    return values().clone();
  }

  /**
   * Looks up by exact constant name; Enum.valueOf throws IllegalArgumentException for an unknown
   * name and NullPointerException for null.
   */
  public static Anchor fromName(String name) {
    return Enum.valueOf(Anchor.class, name);
  }

  Anchor(int code) {
    this.code = code;
  }
}
