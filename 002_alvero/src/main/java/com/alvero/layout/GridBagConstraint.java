/*
 * Builds GridBagConstraints from typed Anchor and Fill values, unwrapping their code fields and
 * rejecting null arguments with IllegalArgumentException before the superclass sees them. Both
 * constructors fix the internal padding (ipadx, ipady) at zero; the shorter one also uses zero
 * insets.
 */
package com.alvero.layout;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBagConstraint extends GridBagConstraints {

  public GridBagConstraint(
      int gridx,
      int gridy,
      int gridwidth,
      int gridheight,
      double weightx,
      double weighty,
      Anchor anchor,
      Fill fill,
      Insets insets) {
    // Arguments are evaluated left to right, so a null anchor is reported before a null fill; the
    // two trailing zeros are ipadx and ipady.
    super(
        gridx,
        gridy,
        gridwidth,
        gridheight,
        weightx,
        weighty,
        requireParameter(anchor, "Parameter 7 must not be null").code,
        requireParameter(fill, "Parameter 8 must not be null").code,
        requireParameter(insets, "Parameter 9 must not be null"),
        0,
        0);
  }

  public GridBagConstraint(
      int gridx,
      int gridy,
      int gridwidth,
      int gridheight,
      double weightx,
      double weighty,
      Anchor anchor,
      Fill fill) {
    // Zero margins on all four sides, with a new Insets object made for each instance.
    super(
        gridx,
        gridy,
        gridwidth,
        gridheight,
        weightx,
        weighty,
        requireParameter(anchor, "Parameter 7 must not be null").code,
        requireParameter(fill, "Parameter 8 must not be null").code,
        new Insets(0, 0, 0, 0),
        0,
        0);
  }

  /**
   * Returns its argument unchanged so it can sit inline in the super call, which must be the
   * constructor's first statement.
   */
  private static <T> T requireParameter(T value, String errorMessage) {
    if (value == null) {
      throw new IllegalArgumentException(errorMessage);
    }
    return value;
  }
}
