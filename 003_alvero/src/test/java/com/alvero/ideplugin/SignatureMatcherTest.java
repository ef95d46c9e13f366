/*
 * Checks how a signature matcher compares expected parameter type names against source-level type
 * texts, here passed through unchanged by toTypeName. Generic arguments and varargs are erased
 * before comparing, dotted nested names match dollar names, and a declared type parameter matches
 * Object only at the same array depth.
 */
package com.alvero.ideplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class SignatureMatcherTest {
  /** Source-level type texts, as an IDE's model gives them. */
  final SignatureMatcher<String> matcher = new SignatureMatcher<String>() {
    protected String toTypeName(String type) {
      return type;
    }
  };

  @Test
  public void erasesGenericsAndVarargsAndAcceptsNestedDollarNames() {
    String[] expected = {"java.util.Map", "a.B$C", "java.lang.String[]"};
    // Map<K, List<V>> erases to java.util.Map, a.B.C matches a.B$C, and String... matches
    // String[].
    assertTrue(matcher.matchesSignature(expected, new String[] {"java.util.Map<K, java.util.List<V>>", "a.B.C", "java.lang.String..."}, null));
    // Two actual types against three expected ones fail on the count alone.
    assertFalse(matcher.matchesSignature(expected, new String[] {"java.util.Map", "a.B.C"}, null));
    // A null array of actual types matches nothing.
    assertFalse(matcher.matchesSignature(expected, null, null));
  }

  @Test
  public void typeParametersMatchObjectOfTheSameArrayDepth() {
    HashSet<String> typeParameters = new HashSet<>(Arrays.asList("T"));
    // T is in the type parameter set, so T[] counts as Object[]; against a plain Object the array
    // depths differ and the match fails.
    assertTrue(matcher.matchesSignature(new String[] {"java.lang.Object[]"}, new String[] {"T[]"}, typeParameters));
    assertFalse(matcher.matchesSignature(new String[] {"java.lang.Object"}, new String[] {"T[]"}, typeParameters));
    // Without a type parameter set, T is compared as an ordinary type name and does not match
    // Object.
    assertFalse(matcher.matchesSignature(new String[] {"java.lang.Object"}, new String[] {"T"}, null));
  }
}
