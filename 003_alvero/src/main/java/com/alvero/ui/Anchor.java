/*
 * Wraps the GridBagConstraints anchor constants in a typed enum so GridConstraints cannot receive
 * an arbitrary int. getMyValue hands back the AWT value used as the anchor argument.
 */
package com.alvero.ui;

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

  private final int myValue;

  Anchor(int myValue) {
    this.myValue = myValue;
  }

  public int getMyValue() {
    return myValue;
  }
}
