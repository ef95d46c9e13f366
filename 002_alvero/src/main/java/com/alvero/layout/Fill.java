/*
 * Wraps the four GridBagConstraints fill modes in an enum whose code field holds the raw int.
 */
package com.alvero.layout;

import java.awt.GridBagConstraints;

public enum Fill {

  NONE(GridBagConstraints.NONE),

  HORIZONTAL(GridBagConstraints.HORIZONTAL),

  VERTICAL(GridBagConstraints.VERTICAL),

  BOTH(GridBagConstraints.BOTH);

  final int code;

  public static Fill[] valuesCopy() {
    return values().clone();
  }

  /**
   * Exact, case-sensitive name lookup; unknown names throw IllegalArgumentException.
   */
  public static Fill fromName(String name) {
    return Enum.valueOf(Fill.class, name);
  }

  Fill(int code) {
    this.code = code;
  }
}
