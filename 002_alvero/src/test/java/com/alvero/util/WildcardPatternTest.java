package com.alvero.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WildcardPatternTest {
  @Test
  public void globMatchesAndDoesNotMatch() {
    // Case-sensitive: "*" spans "web.User", and "Service" must match exactly.
    assertTrue(WildcardPattern.caseSensitiveMatcher("com.acme.*Service").reset("com.acme.web.UserService").matches());
    assertFalse(WildcardPattern.caseSensitiveMatcher("com.acme.*Service").reset("com.acme.web.userservice").matches());
    // Camel case: the capitals of "NPE*" pick out NullPointerException.
    assertTrue(WildcardPattern.camelCaseMatcher("NPE*").reset("NullPointerException").matches());
    // The capitals must match in order; NumberFormatException has N, F, E, so "NPE*" fails.
    assertFalse(WildcardPattern.camelCaseMatcher("NPE*").reset("NumberFormatException").matches());
  }
}
