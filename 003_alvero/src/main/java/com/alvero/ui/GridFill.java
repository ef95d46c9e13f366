/*
 * Wraps the GridBagConstraints fill constants in a typed enum for GridConstraints.
 */
package com.alvero.ui;

import java.awt.GridBagConstraints;

public enum GridFill {
  NONE(GridBagConstraints.NONE),
  HORIZONTAL(GridBagConstraints.HORIZONTAL),
  VERTICAL(GridBagConstraints.VERTICAL),
  BOTH(GridBagConstraints.BOTH);

  private final int myValue;

  GridFill(int myValue) {
    this.myValue = myValue;
  }

  public int getMyValue() {
    return myValue;
  }
}
