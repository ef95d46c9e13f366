package com.alvero.util;

/**
 * Primitive comparator that avoids boxing; ArrayUtils.sort relies on a consistent total order.
 */
public interface IntComparator {

  /**
   * Compares its two arguments for order. Returns a negative integer, zero, or a positive integer
   * as the first argument is less than, equal to, or greater than the second.
   */
  int compare(int o1, int o2);
}
