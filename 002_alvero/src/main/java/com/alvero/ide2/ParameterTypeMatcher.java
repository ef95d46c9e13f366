/*
 * Decides whether a list of expected parameter type names matches a list of actual parameter
 * types. Subclasses supply toTypeName to turn each actual type into a name. matches converts all
 * actual types first, then compares them position by position: first after normalizeType, and
 * then, when allowed, by an array-element substitution.
 */
package com.alvero.ide2;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class ParameterTypeMatcher<T> {
  protected abstract String toTypeName(T t);

  /**
   * Compares Java types
   *
   * @param expectedTypeNames expected argument type names
   * @param actualTypes       actual argument types
   * @param allowedArrayElementTypes {@code expectedTypeNames} can match {@code actualTypes} by substituting
   *  each elements of the {@code allowedArrayElementTypes} with {@code java.lang.Object}
   * @return true if types match
   */
  public boolean matches(String[] expectedTypeNames, T[] actualTypes, HashSet<String> allowedArrayElementTypes) {
    if (expectedTypeNames == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // A null actual array never matches, and the two arrays must have the same length.
    if (actualTypes == null) return false;
    if (expectedTypeNames.length != actualTypes.length) return false;
    ArrayList<String> actualTypeNames = new ArrayList<String>();

    for (T actual : actualTypes) {
      String an;
      // Any Throwable from toTypeName is logged and makes the whole match fail.
      try {
        an = toTypeName(actual);
      } catch (Throwable t) {
        PluginLog.logThrowable(t);
        return false;
      }
      actualTypeNames.add(an);
    }

    for (int i = 0; i < expectedTypeNames.length; ++i) {
      String expected = expectedTypeNames[i];
      {
        String actual = actualTypeNames.get(i);
        actual = normalizeType(actual);
        // Only the expected side has '$' replaced, so expected "a.Outer$Inner" matches actual
        // "a.Outer.Inner".
        if (actual.equals(expected) || actual.equals(expected.replace('$', '.'))) {
          continue;
        }
      }
      {
        if (allowedArrayElementTypes != null) {
          ArrayTypeName actual = new ArrayTypeName(normalizeType(actualTypeNames.get(i)));
          ArrayTypeName expectedType = new ArrayTypeName(expected);

          // Example: expected "java.lang.Object[]" matches actual "Foo[]" when "Foo" is in the
          // allowed set. The dimension counts must be equal, and this includes zero.
          if (actual.dimensions == expectedType.dimensions
            && allowedArrayElementTypes.contains(actual.elementType)
            && Object.class.getName().equals(expectedType.elementType))
          {
            continue;
          }
        }
      }
      return false;
    }
    return true;
  }

  public static String normalizeType(String type) {
    if (type == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Drops everything from the first '<' to the last '>', so "Map<K, List<V>>[]" becomes "Map[]".
    // Varargs "String..." then becomes "String[]".
    type = stripGenerics(type);
    if (type.endsWith("...")) {
      type = type.substring(0, type.length() - 3) + "[]";
    }
    return type;
  }

  private static String stripGenerics(String s) {
    if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    int i = s.indexOf('<');
    if (i == -1) return s;
    int j = s.lastIndexOf('>');
    // A '>' before the first '<' leaves the name as it is.
    if (j < i) return s;
    return s.substring(0, i) + s.substring(j + 1);
  }
}
