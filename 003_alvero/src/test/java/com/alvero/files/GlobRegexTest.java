package com.alvero.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GlobRegexTest {
  @Test
  public void globsMatchAsPrefixesCamelCaseAndRawRegex() {
    // With the second argument true, the pattern matches as a prefix: com.acme.Main matches,
    // org.acme.Main does not.
    assertTrue(GlobRegex.compileGlob("com.acme", true, false).reset("com.acme.Main").matches());
    assertFalse(GlobRegex.compileGlob("com.acme", true, false).reset("org.acme.Main").matches());
    // Capitals match the starts of camel-case words.
    assertTrue(GlobRegex.compileAuto("NPE").reset("NullPointerException").matches());
    // After '=' the text is a regular expression, and with these flags it also ignores case.
    assertTrue(GlobRegex.compileGlob("=a.c", false, false).reset("ABC").matches());
    // An exact pattern takes '.' literally.
    assertFalse(GlobRegex.compileExact("a.c").reset("abc").matches());
  }
}
