/*
 * Turns search patterns into java.util.regex Matchers. A pattern that starts with = is compiled as
 * a raw regex. Any other pattern goes through Strings.trimChar and globToRegex, which emit
 * case-sensitive, case-insensitive or camel-case regex text in which * becomes .* and other
 * symbols are escaped. Each Matcher is created over an empty string, so callers must reset it with
 * their input before matching. The static includeDots flag affects every camel-case translation
 * that follows.
 */
package com.alvero.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WildcardPattern {

  /**
   * Read only in camel-case mode: when true, the filler placed before each upper-case letter may
   * also match dots.
   */
  public static boolean includeDots = false;

  private static String escapeChar(char c) {
    StringBuilder b = new StringBuilder();
    if (REGEX_SPECIAL_CHARS.indexOf(c) != -1) {
      b.append('\\').append(c);
    } else if (Character.isLetterOrDigit(c)) {
      b.append(c);
    } else {
      b.append("\\u").append(Strings.toLowerHexString(c, 4));
    }
    return b.toString();
  }

  /**
   * True when every char is an upper-case letter, allowing one trailing *. An empty string also
   * counts. "NPE" and "NPE*" qualify; "NpE" does not.
   */
  private static boolean isAllUpperCase(String pattern) {
    if (pattern == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    for (int pos = 0; pos < pattern.length(); ++pos) {
      char c = pattern.charAt(pos);
      if ((Character.isLetter(c) && Character.isUpperCase(c)) || (c == '*' && pos == pattern.length() - 1)) continue;
      return false;
    }
    return true;
  }

  /**
   * Camel-case example: "NPE" is all upper case, so it gets no groups and becomes
   * N[a-zA-Z0-9\$_]*P[a-zA-Z0-9\$_]*E. "getA" becomes [gG][eE][tT]([a-zA-Z0-9\$_]*A|a).
   */
  public static String globToRegex(final String str, boolean caseSensitive, boolean camelCase) {
    if (str == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    boolean dots = includeDots;

    StringBuilder b = new StringBuilder();

    final boolean allUpperCase = isAllUpperCase(str);
    boolean includeSpecial = false;

    int wildcardNum = 0;
    int upperCaseCount = 0;
    for (int pos = 0; pos < str.length(); ++pos) {
      char c = str.charAt(pos);
      // A letter or digit resets the * collapsing and the trailing-filler flag; only a camel-case
      // upper-case letter sets that flag again.
      if (Character.isLetterOrDigit(c)) {
        includeSpecial = false;
        wildcardNum = 0;
        if (caseSensitive) {
          b.append(c);
        } else if (camelCase) {
          if (Character.isUpperCase(c)) {
            if (!allUpperCase) b.append('(');

            if (pos > 0) {
              if (dots) {
                b.append("[a-zA-Z0-9\\.\\$_]*");
              } else {
                b.append("[a-zA-Z0-9\\$_]*");
              }
            }
            b.append(c);

            // The alternative lets a lower-case letter match at this position too, but without the
            // filler in front of it.
            if (!allUpperCase) b.append('|').append(Character.toLowerCase(c)).append(')');

            includeSpecial = true;
            // after too many upper-case letters the rest of the pattern is matched by anything
            if (upperCaseCount++ > 10) {
              // The post-increment compares the old count, so this fires on the twelfth upper-case
              // letter, after that letter has been appended. The rest of the pattern is then
              // ignored.
              b.append(".*");
              return b.toString();
            }
          } else if (Character.isLowerCase(c)) {
            // In camel-case mode a lower-case letter matches either case, while digits and
            // caseless letters are copied unchanged.
            b.append('[').append(c).append(Character.toUpperCase(c)).append(']');
          } else {
            b.append(c);
          }
        } else {
          // A letter with two cases becomes a class such as [aA]; a digit or caseless letter sits
          // alone in brackets, for example [5].
          b.append('[');
          char upper = Character.toUpperCase(c);
          char lower = Character.toLowerCase(c);
          if (upper != lower) {
            b.append(lower).append(upper);
          } else {
            b.append(c);
          }
          b.append(']');
        }
      } else if (c == '*') {
        // wildcardNum marks that the previous symbol was *, so "a**b" yields a single .*. Any
        // letter, digit or other character clears it.
        if (wildcardNum == 0) {
          b.append(".*");
          wildcardNum = 1;
        }
      } else {
        wildcardNum = 0;
        b.append(escapeChar(c));
      }
    }

    // In camel-case mode, a pattern ending in a space, or in * after an upper-case letter, gets a
    // lower-case and digit tail. For example, "NP*" ends with .*[a-z0-9]*.
    if ((str.endsWith(" ") || wildcardNum != 0) && includeSpecial) {
      b.append("[a-z0-9]*");
    }

    String r = b.toString();
    if (r == null) throw new IllegalStateException("Method must not return null");
    return r;
  }

  /**
   * The characters escapeChar prefixes with a backslash. * is absent because globToRegex handles
   * it before escaping.
   */
  public static final String REGEX_SPECIAL_CHARS = ".[](){}$^+-|!?\\";


  /**
   * DOTALL lets . and .* cross line breaks. No case flag is set, since globToRegex already spells
   * out any case folding in the regex text.
   */
  public static Matcher compileRegex(String regex) {
    if (regex == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    int flags = Pattern.DOTALL;
    return Pattern.compile(regex, flags).matcher("");
  }

  /**
   * A leading = switches to raw-regex mode. The remainder is compiled directly, case insensitivity
   * comes from flags with Unicode case folding, and camelCase is ignored. Invalid regex text there
   * throws PatternSyntaxException.
   */
  public static Matcher compileWildcard(String pattern, boolean caseSensitive, boolean camelCase) {
    if (pattern == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (pattern.startsWith("=")) {
      int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      Matcher matcher = Pattern.compile(pattern.substring(1), flags).matcher("");
      if (matcher != null) return matcher;
    } else {
      String wildcardAdjusted = Strings.trimChar(pattern, '*');
      Matcher result = compileRegex(globToRegex(wildcardAdjusted, caseSensitive, camelCase));
      if (result != null) return result;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Case-insensitive camel-case matching that also supports the = raw-regex prefix.
   */
  public static Matcher globMatcher(String pattern) {
    if (pattern == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Matcher matcher = compileWildcard(pattern, false, true);
    if (matcher != null) return matcher;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Translates the glob directly, with no = handling and no Strings.trimChar step.
   */
  public static Matcher caseSensitiveMatcher(String pattern) {
    if (pattern == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Matcher matcher = compileRegex(globToRegex(pattern, true, false));
    if (matcher != null) return matcher;
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Camel-case translation without the = prefix handling or the Strings.trimChar step.
   */
  public static Matcher camelCaseMatcher(String pattern) {
    if (pattern == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Matcher matcher = compileRegex(globToRegex(pattern, false, true));
    if (matcher != null) return matcher;
    throw new IllegalStateException("Method must not return null");
  }
}
