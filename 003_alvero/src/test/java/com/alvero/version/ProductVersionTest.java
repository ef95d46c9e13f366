/*
 * Checks that product versions compare part by part as numbers, so 2020.7.10 ranks above 2020.7.9,
 * that a two-part version is not valid, and that the current version is 2020.7.376 with
 * major.minor 2020.7.
 */
package com.alvero.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProductVersionTest {
  @Test
  public void comparesPartsNumerically() {
    assertTrue(new ProductVersion("2020.7.10").compareTo(new ProductVersion("2020.7.9")) > 0);
    assertTrue(new ProductVersion("2019.8.142").compareTo(ProductVersion.CURRENT) < 0);
    assertEquals(0, new ProductVersion("2020.7.376").compareTo(ProductVersion.CURRENT));
    assertFalse(new ProductVersion("2020.7").isValid());
    assertEquals("2020.7", ProductVersion.CURRENT.getMajorMinor());
  }
}
