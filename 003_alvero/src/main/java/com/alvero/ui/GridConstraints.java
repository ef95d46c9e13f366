/*
 * GridBagConstraints built from the typed Anchor and GridFill enums, turning each into its AWT int
 * before calling the superclass. Internal padding is always zero, and insets are either given by
 * the caller or default to zero.
 */
package com.alvero.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import org.jetbrains.annotations.NotNull;

public class GridConstraints extends GridBagConstraints {
  public GridConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, @NotNull Anchor anchor, @NotNull GridFill fill, @NotNull Insets insets) {
    super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor.getMyValue(), fill.getMyValue(), insets, 0, 0);
  }

  /**
   * Creates a fresh zero Insets on each call, so no two constraints share one mutable Insets
   * object.
   */
  public GridConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, @NotNull Anchor anchor, @NotNull GridFill fill) {
    super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor.getMyValue(), fill.getMyValue(), new Insets(0, 0, 0, 0), 0, 0);
  }
}
