/*
 * Static helpers for building, trimming, escaping, joining and parsing strings, with no instance
 * state. Several build on each other: replacePairs and normalizeNewlines run through replaceAll,
 * the fixed-width hex methods through toHexString, the joins through joinWithPrefix, and the int
 * and long parsers through integerPrefixLength, which screens the text before the JDK parsers run.
 * The one piece of shared state is a per-thread byte buffer used by unsignedLongToString. Most
 * methods expect non-null input; only the null-tolerant helpers and the parseXxxOrDefault methods
 * check for null.
 */
package com.alvero.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds only static members and constants, so it is used without an instance.
 */
public final class Strings {

  public static final Charset UTF8 = StandardCharsets.UTF_8;

  public static final Charset US_ASCII = StandardCharsets.US_ASCII;

  public static final char ARROW_LEFT = '←';

  public static final char ARROW_RIGHT = '\u2192';

  /**
   * Spacing is built into the separator constants, so callers can join parts with them directly.
   */
  public static final String ARROW_SEPARATOR = " " + ARROW_RIGHT + " ";

  public static final char APPROX_SIGN = '\u2248';

  public static final String APPROX_PREFIX = APPROX_SIGN + " ";

  public static final char GREATER_EQUAL = '\u2265';

  public static final String GREATER_EQUAL_PREFIX = GREATER_EQUAL + " ";

  public static final char LESS_EQUAL = '\u2264';

  public static final char EM_DASH = '\u2014';

  public static final String EM_DASH_SPACED = " " + EM_DASH + " ";

  public static final char EN_DASH = '\u2013';

  public static final String EN_DASH_SPACED = " " + EN_DASH + " ";

  public static final char BULLET = '\u2022';

  public static final String MICROS_UNIT = "\u00B5s";

  /**
   * Returns the haystack instance itself when the needle never occurs or is longer than the
   * haystack. The builder is created only at the first match. After the last match, the loop
   * either copies the tail or ends once from reaches the end. Example: "a.b.c" with "." and "-"
   * gives "a-b-c".
   */
  public static String replaceAll(String haystack, String needle, String replacement) {
    if (haystack.length() >= needle.length()) {
      int from = 0;
      StringBuilder buf = null;
      while (from < haystack.length()) {
        int p = haystack.indexOf(needle, from);
        if (p >= 0) {
          if (buf == null) {
            buf = new StringBuilder();
          }
          buf.append(haystack, from, p).append(replacement);
          from = p + needle.length();
        } else {
          if (from == 0) {
            return haystack;
          }
          buf.append(haystack.substring(from));
          break;
        }
      }
      return buf != null ? buf.toString() : "";
    } else {
      return haystack;
    }
  }

  /**
   * Pairs are applied in order, so a later pair also sees text inserted by an earlier one.
   * Example: pairs "a","b","b","c" turn "a" into "c".
   */
  public static String replacePairs(String haystack, String... pairs) {
    if (pairs.length % 2 != 0) {
      throw new IllegalArgumentException("array length must be even");
    }
    String s = haystack;
    for (int i = 0; i < pairs.length; ) {
      s = replaceAll(s, pairs[i++], pairs[i++]);
    }
    return s;
  }

  /**
   * Keeps the first word as is. Each later word that starts with an uppercase letter followed by a
   * non-uppercase one is lowercased, so "Open File" becomes "Open file" but "Open URL" is kept.
   * Three fixed words are exempt and kept as written. Runs of spaces collapse to one, because the
   * tokenizer drops empty tokens.
   */
  public static String toDisplayName(String s) {
    StringBuilder buf = new StringBuilder(s.length());
    for (StringTokenizer st = new StringTokenizer(s, " "); st.hasMoreTokens(); ) {
      String w = st.nextToken();
      if (buf.length() == 0) {
        buf.append(w);
        continue;
      }
      buf.append(' ');
      if (w.equals("Microsoft")) {
        buf.append(w);
      } else if (w.equals("Visual")) {
        buf.append(w);
      } else if (w.equals("Studio")) {
        buf.append(w);
      } else {
        if (w.length() >= 2 && Character.isUpperCase(w.charAt(0)) && !Character.isUpperCase(w.charAt(1))) {
          buf.append(w.toLowerCase());
        } else {
          buf.append(w);
        }
      }
    }
    return buf.toString();
  }

  /**
   * Compares character by character after Character.toLowerCase, with no locale. The length check
   * keeps a start index computed as str.length() - substring.length() from going negative. Callers
   * must keep startIndex plus the substring length within str.
   */
  private static boolean regionMatchesIgnoreCase(String str, String substring, int startIndex) {
    int tlen = substring.length();
    if (str.length() < tlen) {
      return false;
    }
    int i = startIndex;
    for (int j = 0; --tlen >= 0; ) {
      if (Character.toLowerCase(str.charAt(i++)) != Character.toLowerCase(substring.charAt(j++))) {
        return false;
      }
    }
    return true;
  }

  public static boolean startsWithIgnoreCase(String str, String prefix) {
    return regionMatchesIgnoreCase(str, prefix, 0);
  }

  public static boolean endsWithIgnoreCase(String str, String suffix) {
    // A suffix longer than str is caught by the length check in regionMatchesIgnoreCase before the
    // negative index is used.
    return regionMatchesIgnoreCase(str, suffix, str.length() - suffix.length());
  }

  // removes every section from begin up to and including the next end
  public static String removeDelimitedSections(String s, String begin, String end) {
    // An empty begin or end, or a begin ending with end, would make the start and end of a section
    // ambiguous, so these cases are sent to Assertions.fail before scanning.
    if (begin.isEmpty()) {
      Assertions.fail();
    }
    if (end.isEmpty()) {
      Assertions.fail();
    }
    if (begin.endsWith(end)) {
      Assertions.fail();
    }

    StringBuilder buf = new StringBuilder();
    boolean skip = false;
    // A two-state scan: outside a section it copies characters until begin matches; inside it
    // drops characters until end matches. Sections do not nest, and an unterminated section drops
    // the rest of the string. Example: "a[b]c[d" with "[" and "]" gives "ac".
    for (int i = 0, n = s.length(); i < n; ) {
      final char c = s.charAt(i);
      if (skip) {
        if (s.startsWith(end, i)) {
          skip = false;
          i += end.length();
        } else {
          i++;
        }
        continue;
      }
      if (s.startsWith(begin, i)) {
        skip = true;
        i += begin.length();
        continue;
      }
      buf.append(c);
      i++;
    }
    return buf.toString();
  }

  /**
   * Negative values are sign-extended to long, but only the low bits are printed, so (byte) -1
   * gives "FF".
   */
  public static String byteToHex(byte b) {
    return toHexString(b, 2);
  }

  public static String charToHex(char c) {
    return toHexString(c, 4);
  }

  public static String shortToHex(short s) {
    return toHexString(s, 4);
  }

  public static String intToHex(int i) {
    return toHexString(i, 8);
  }

  public static String longToHex(long l) {
    return toHexString(l, 16);
  }

  /**
   * Strips the leading zeros of the 16-digit form, so 255 gives "FF". Zero is handled first so the
   * result is never empty.
   */
  public static String longToHexCompact(long l) {
    if (l == 0) {
      return "0";
    }
    String hex = longToHex(l);
    int i = 0;
    for (; i < hex.length() && hex.charAt(i) == '0'; i++) {}
    return hex.substring(i);
  }

  private static final char[] HEX_UPPER_DIGITS = "0123456789ABCDEF".toCharArray();

  private static final char[] HEX_LOWER_DIGITS = "0123456789abcdef".toCharArray();

  /**
   * Fills digits from the right, taking the low four bits each time, so only the low nDigits*4
   * bits appear and higher bits are cut. Example: 0x1234 with 2 digits gives "34", and -1 with 4
   * digits gives "FFFF".
   */
  public static String toHexString(long value, int nDigits) {
    char[] cc = new char[nDigits];
    long v = value;
    int p = nDigits - 1;
    for (; p >= 0; p--) {
      cc[p] = HEX_UPPER_DIGITS[(int) v & 15];
      v >>= 4;
    }
    return new String(cc);
  }

  public static String toLowerHexString(long value, int nDigits) {
    char[] cc = new char[nDigits];
    long v = value;
    int p = nDigits - 1;
    for (; p >= 0; p--) {
      cc[p] = HEX_LOWER_DIGITS[(int) v & 15];
      v >>= 4;
    }
    return new String(cc);
  }

  /**
   * One buffer per thread, so concurrent calls to unsignedLongToString do not write into the same
   * array.
   */
  private static final ThreadLocal<byte[]> byteBufferCache = new ZeroedByteArrayLocal();

  /**
   * Non-negative values go straight to Long.toString. Negative ones are written big-endian into
   * the last eight bytes of the cached buffer, and BigInteger reads the array to print the
   * unsigned value.
   */
  public static String unsignedLongToString(long value) {
    if (value >= 0) {
      return Long.toString(value);
    }
    byte[] bytes = byteBufferCache.get();
    long v = value;
    for (int i = 0; i < 8; i++) {
      bytes[bytes.length - i - 1] = (byte) v;
      v >>= 8;
    }
    return new BigInteger(bytes).toString();
  }

  public static byte[] toUtf8Bytes(String s) {
    return s.getBytes(UTF8);
  }

  public static String fromUtf8Bytes(byte[] bytes) {
    return new String(bytes, UTF8);
  }

  public static String emptyIfNull(String s) {
    return defaultIfNull(s, "");
  }

  public static String defaultIfNull(String s, String defaultValue) {
    return s != null ? s : defaultValue;
  }

  /**
   * The inverse of emptyIfNull: an empty string becomes null, and any other value, null included,
   * passes through.
   */
  public static String nullIfEmpty(String s) {
    return s != null && s.isEmpty() ? null : s;
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Uses String.trim, so any character up to a space, control characters included, counts as
   * blank.
   */
  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  /**
   * An empty string always gets the character appended, because there is no last character to
   * compare.
   */
  public static String ensureEndsWith(String s, char c) {
    return !s.isEmpty() && s.charAt(s.length() - 1) == c ? s : s + c;
  }

  /**
   * A null or empty input yields the default. The default must not be empty, which Assertions.fail
   * guards.
   */
  public static String defaultIfEmpty(String s, String defaultValue) {
    if (defaultValue.isEmpty()) {
      Assertions.fail();
    }
    String s1 = emptyIfNull(s);
    return s1.isEmpty() ? defaultValue : s1;
  }

  public static String trimToDefault(String s, String defaultValue) {
    if (defaultValue.isEmpty()) {
      Assertions.fail();
    }
    // A null or empty input returns the default; any other input is returned trimmed.
    return s != null && !s.isEmpty() ? s.trim() : defaultValue;
  }

  public static String abbreviate(String s, int maxLength) {
    if (maxLength <= 0) {
      throw new IllegalArgumentException("invalid maxLength: " + maxLength);
    }
    // Truncates only when the string exceeds maxLength by more than three characters, so the "..."
    // never makes it longer. Example: with maxLength 10, 13 characters are kept whole, while 14
    // give the first 10 plus "...".
    return s.length() - maxLength <= 3 ? s : s.substring(0, maxLength) + "...";
  }

  /**
   * Each run of spaces and newlines becomes a single space. Tabs and carriage returns are copied
   * unchanged.
   */
  public static String collapseSpaces(String s) {
    int len = s.length();
    StringBuilder buf = new StringBuilder(len);

    boolean spaceSeen = false;
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);
      if (c == '\n' || c == ' ') {
        if (!spaceSeen) {
          buf.append(' ');
          spaceSeen = true;
        }
      } else {
        buf.append(c);
        spaceSeen = false;
      }
    }
    return buf.toString();
  }

  /**
   * Trims each line, skips blank ones, and joins the rest with a spaced em dash, so "a\n\n b "
   * gives "a — b".
   */
  public static String joinNonBlankLines(String value) {
    StringBuilder buf = new StringBuilder();
    for (String line : value.split("\n")) {
      String trimmedLine = line.trim();
      if (trimmedLine.isEmpty()) {
        continue;
      }
      if (buf.length() > 0) {
        buf.append(EM_DASH_SPACED);
      }
      buf.append(trimmedLine);
    }
    return buf.toString();
  }

  /**
   * Single-line input is returned trimmed. Otherwise each non-blank line is kept with its own
   * indentation and followed by "\n", and each run of blank lines becomes one empty line, so
   * multi-line output always ends with a newline.
   */
  public static String collapseBlankLines(String value) {
    String trimmed = value.trim();
    if (trimmed.indexOf('\n') == -1) {
      return trimmed;
    }
    StringBuilder buf = new StringBuilder();
    boolean emptyLineSeen = false;
    for (String line : trimmed.split("\n")) {
      String trimmedLine = line.trim();
      if (trimmedLine.isEmpty()) {
        if (!emptyLineSeen) {
          buf.append('\n');
          emptyLineSeen = true;
        }
      } else {
        buf.append(line).append("\n");
        emptyLineSeen = false;
      }
    }
    return buf.toString();
  }

  public static String normalizeNewlines(String s) {
    return replaceAll(s, "\r\n", "\n");
  }

  /**
   * With includeLast set, the separator also follows the last item. For ["a","b"] and ",", false
   * gives "a,b" and true gives "a,b,". An empty array gives "".
   */
  public static String joinWithPrefix(String prefix, String[] arr, String sep, boolean includeLast) {
    StringBuilder buf = new StringBuilder();
    for (int i = 0, n = arr.length; i < n; i++) {
      String item = arr[i];
      buf.append(prefix).append(item);
      if (includeLast || i < n - 1) {
        buf.append(sep);
      }
    }
    return buf.toString();
  }

  public static String join(String[] arr, String sep, boolean includeLast) {
    return joinWithPrefix("", arr, sep, includeLast);
  }

  /**
   * Indexes the list with get(i), matching the array overload item for item.
   */
  public static String joinWithPrefix(String prefix, List<? extends String> list, String sep, boolean includeLast) {
    StringBuilder buf = new StringBuilder();
    for (int i = 0, n = list.size(); i < n; i++) {
      String item = list.get(i);
      buf.append(prefix).append(item);
      if (includeLast || i < n - 1) {
        buf.append(sep);
      }
    }
    return buf.toString();
  }

  public static String join(List<? extends String> list, String sep, boolean includeLast) {
    return joinWithPrefix("", list, sep, includeLast);
  }

  public static String joinLines(String[] arr) {
    return joinWithPrefix("", arr, "\n", true);
  }

  /**
   * Every line, the last one included, gets the prefix and a trailing "\n". Trailing empty lines
   * are lost, because String.split drops trailing empty strings.
   */
  public static String prefixLines(String prefix, String text) {
    return joinWithPrefix(prefix, text.split("\n"), "\n", true);
  }

  /**
   * Cuts at the first character that matches any character in delimiters, so "a.b/c" with "/."
   * gives "a". Returns s unchanged when nothing matches.
   */
  public static String substringBeforeAny(String s, String delimiters) {
    if (!s.isEmpty() && !delimiters.isEmpty()) {
      int charCount = delimiters.length();
      for (int i = 0, n = s.length(); i < n; i++) {
        char c = s.charAt(i);
        for (int j = 0; j < charCount; j++) {
          if (c == delimiters.charAt(j)) {
            return s.substring(0, i);
          }
        }
      }
    }
    return s;
  }

  public static String substringBefore(String s, char delimiter) {
    if (s.isEmpty()) {
      return s;
    }
    int p = s.indexOf(delimiter);
    return p < 0 ? s : s.substring(0, p);
  }

  /**
   * Scans from the end for any delimiter character, so "a/b.c" with "/." gives "c".
   */
  public static String substringAfterLastAny(String s, String delimiters) {
    if (!s.isEmpty() && !delimiters.isEmpty()) {
      int charCount = delimiters.length();
      for (int i = s.length() - 1; i >= 0; i--) {
        char c = s.charAt(i);
        for (int j = 0; j < charCount; j++) {
          if (c == delimiters.charAt(j)) {
            return s.substring(i + 1);
          }
        }
      }
    }
    return s;
  }

  public static String substringAfterLast(String s, char delimiter) {
    if (s.isEmpty()) {
      return s;
    }
    int p = s.lastIndexOf(delimiter);
    return p < 0 ? s : s.substring(p + 1);
  }

  public static String removePrefix(String s, String prefix) {
    if (s.startsWith(prefix)) {
      return s.substring(prefix.length());
    }
    return s;
  }

  public static String removeSuffix(String s, String suffix) {
    if (s.endsWith(suffix)) {
      return s.substring(0, s.length() - suffix.length());
    }
    return s;
  }

  public static String repeat(char c, int n) {
    if (n <= 0) {
      return "";
    }
    char[] cc = new char[n];
    Arrays.fill(cc, c);
    return new String(cc);
  }

  /**
   * Pads only up to the length n, never truncating. For example, "ab" with 4 and '.' gives "ab..".
   */
  public static String padRight(String s, int n, char padChar) {
    int len = s.length();
    int paddingCount = n - len;
    if (paddingCount <= 0) {
      return s;
    }
    char[] cc = new char[len + paddingCount];
    s.getChars(0, len, cc, 0);
    Arrays.fill(cc, len, len + paddingCount, padChar);
    return new String(cc);
  }

  public static String padRightWithSpaces(String s, int n) {
    return padRight(s, n, ' ');
  }

  /**
   * Right-aligns s in a field of n characters, so "7" with 3 gives "  7". Longer strings are
   * returned unchanged.
   */
  public static String padLeftWithSpaces(String s, int n) {
    int len = s.length();
    int paddingCount = n - len;
    if (paddingCount <= 0) {
      return s;
    }
    char[] cc = new char[len + paddingCount];
    Arrays.fill(cc, 0, paddingCount, ' ');
    s.getChars(0, len, cc, paddingCount);
    return new String(cc);
  }

  public static String stripTrailing(String s) {
    int p = s.length();
    // Drops every trailing character at or below a space, which covers control characters as well
    // as whitespace.
    while (p > 0 && s.charAt(p - 1) <= ' ') {
      p--;
    }
    return s.substring(0, p);
  }

  /**
   * Removes c from both ends, so "xxaxx" with 'x' gives "a". A string made only of c gives "",
   * because the second loop stops once n meets start.
   */
  public static String trimChar(String s, char c) {
    int start = 0;
    int n = s.length();
    for (; start < n && s.charAt(start) == c; start++) {}
    for (; start < n && s.charAt(n - 1) == c; n--) {}
    return s.substring(start, n);
  }

  public static String formatCountNoun(long count, String item) {
    // Only a count of exactly one drops the "s", so 0 gives "0 files".
    return count + " " + item + (count == 1 ? "" : "s");
  }

  public static String formatCountChoice(long n, String oneVariant, String manyVariant) {
    return n + " " + (n == 1 ? oneVariant : manyVariant);
  }

  public static String quote(String s) {
    return '"' + s + '"';
  }

  public static String quoteSingle(String s) {
    return '\'' + s + '\'';
  }

  public static String quoteIfSpaces(String s) {
    return s.contains(" ") ? quote(s) : s;
  }

  /**
   * Escapes backspace, form feed, newline, carriage return, tab, double quote and backslash. The
   * builder is created only at the first such character, then copies the prefix up to it. Input
   * with none of these is returned as the same instance.
   */
  public static String escapeJava(String s) {
    StringBuilder buf = null;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      int r = 0;
      switch (c) {
        case '\b':
          r = 'b';
          break;
        case '\f':
          r = 'f';
          break;
        case '\n':
          r = 'n';
          break;
        case '\r':
          r = 'r';
          break;
        case '\t':
          r = 't';
          break;
        case '\"':
          r = '"';
          break;
        case '\\':
          r = '\\';
          break;
      }
      if (r != 0) {
        if (buf == null) {
          buf = new StringBuilder();
          buf.append(s, 0, i);
        }
        buf.append('\\');
        buf.append((char) r);
        continue;
      }
      if (buf != null) {
        buf.append(c);
      }
    }
    return buf != null ? buf.toString() : s;
  }

  public static String escapeXml(String s) {
    return escapeMarkup(s, false);
  }

  public static String escapeHtml(String s) {
    return escapeMarkup(s, true);
  }

  /**
   * Escapes the five markup characters. Control characters below 32 other than tab, newline and
   * carriage return become a space.
   */
  private static String escapeMarkup(String s, boolean removeNewlines) {
    StringBuilder buf = null;
    for (int i = 0, n = s.length(); i < n; i++) {
      char c = s.charAt(i);
      String replacement = null;
      switch (c) {
        case '<':
          replacement = "&lt;";
          break;
        case '>':
          replacement = "&gt;";
          break;
        case '\"':
          replacement = "&quot;";
          break;
        case '\'':
          replacement = "&apos;";
          break;
        case '&':
          replacement = "&amp;";
          break;
        // Without removeNewlines, the newline case falls through to default, where the newline is
        // excluded from the control-character rule and copied as is.
        case '\n':
          if (removeNewlines) {
            replacement = "<br/>";
            break;
          }
        // Unchanged characters are copied only after the builder exists; before that they are
        // covered by the prefix copy at the first replacement.
        default:
          if (c < 32 && c != '\t' && c != '\n' && c != '\r') {
            replacement = " ";
          } else {
            if (buf != null) {
              buf.append(c);
            }
          }
      }
      if (replacement != null) {
        if (buf == null) {
          buf = new StringBuilder();
          buf.append(s, 0, i);
        }
        buf.append(replacement);
      }
    }
    return buf != null ? buf.toString() : s;
  }

  public static boolean isAlphanumeric(String s) {
    for (int i = 0, n = s.length(); i < n; i++) {
      char c = s.charAt(i);
      if (!Character.isLetterOrDigit(c)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isValidJavaName(String name) {
    // Rejecting empty names, leading or trailing dots and ".." ensures every dot-separated part is
    // non-empty, so charAt(0) below cannot fail.
    if (name.isEmpty() || name.startsWith(".") || name.endsWith(".") || name.contains("..")) {
      return false;
    }
    String[] parts = name.split("\\.");
    for (String part : parts) {
      if (!Character.isJavaIdentifierStart(part.charAt(0))) {
        return false;
      }
      for (int i = 1, n = part.length(); i < n; i++) {
        if (!Character.isJavaIdentifierPart(part.charAt(i))) {
          return false;
        }
      }
    }
    return true;
  }

  public static boolean isInteger(String s) {
    int n = integerPrefixLength(s);
    return n > 0 && n == s.length();
  }

  /**
   * Returns the length of the leading optional sign plus digits. Example: "-12ab" gives 3 and "42"
   * gives 2, while "" and a lone "+" give 0. A sign followed by a non-digit, as in "-a", gives 1.
   */
  private static int integerPrefixLength(String s) {
    int n = s.length();
    if (n == 0) {
      return 0;
    }
    int start = 0;
    char c = s.charAt(start);
    if (c == '+' || c == '-') {
      if (n == 1) {
        return 0;
      }
      start = 1;
    }
    for (int i = start; i < n; i++) {
      c = s.charAt(i);
      if (c < '0' || c > '9') {
        return i;
      }
    }
    return n;
  }

  public static Integer parseLeadingIntOrNull(String s) {
    int n = integerPrefixLength(s);
    // Parses only the numeric prefix, so "12px" gives 12. A prefix that is only a sign, or a value
    // out of int range, gives null through parseIntOrNull.
    return n == 0 ? null : parseIntOrNull(s.substring(0, n));
  }

  public static int parseLeadingIntOrDefault(String s, int defaultValue) {
    Integer result = parseLeadingIntOrNull(s);
    return result == null ? defaultValue : result;
  }

  /**
   * isInteger screens out text that is not plain digits. Integer.parseInt can still reject a value
   * that is out of range, which the catch turns into null.
   */
  public static Integer parseIntOrNull(String s) {
    if (!isInteger(s)) {
      return null;
    }
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static boolean isParsableInt(String s) {
    return parseIntOrNull(s) != null;
  }

  public static int parseIntOrDefault(String s, int defaultValue) {
    if (s == null) {
      return defaultValue;
    }
    if (!isInteger(s)) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException ignore) {
    }
    return defaultValue;
  }

  public static Long parseLongOrNull(String s) {
    if (!isInteger(s)) {
      return null;
    }
    try {
      return Long.parseLong(s);
    } catch (NumberFormatException ignore) {
    }
    return null;
  }

  public static long parseLongOrDefault(String s, long defaultValue) {
    if (s == null) {
      return defaultValue;
    }
    if (!isInteger(s)) {
      return defaultValue;
    }
    try {
      return Long.parseLong(s);
    } catch (NumberFormatException ignore) {
    }
    return defaultValue;
  }

  /**
   * Follows Double.parseDouble rules, so text such as "NaN" or "1e3" is accepted and surrounding
   * whitespace is ignored.
   */
  public static Double parseDoubleOrNull(String s) {
    try {
      return Double.parseDouble(s);
    } catch (NumberFormatException ignore) {
    }
    return null;
  }

  /**
   * Integer text that fits in a long comes back as Long. Anything else goes to the double parser,
   * so "1.5" and an integer too big for a long come back as Double.
   */
  public static Number parseNumberOrNull(String s) {
    Long lv = parseLongOrNull(s);
    if (lv != null) {
      return lv;
    }
    return parseDoubleOrNull(s);
  }

  public static void appendSeparator(StringBuilder buf, char sep) {
    if (buf.length() > 0) {
      buf.append(sep);
    }
  }

  /**
   * Empty values are skipped, so repeated calls never produce doubled or leading separators.
   */
  public static void appendWithSeparator(StringBuilder buf, CharSequence value, char sep) {
    if (value.length() == 0) {
      return;
    }
    appendSeparator(buf, sep);
    buf.append(value);
  }

  public static void appendWithSeparator(StringBuilder buf, CharSequence value, CharSequence sep) {
    if (value.length() == 0) {
      return;
    }
    if (buf.length() > 0) {
      buf.append(sep);
    }
    buf.append(value);
  }

  public static void appendCommaSeparated(StringBuilder buf, CharSequence value) {
    appendWithSeparator(buf, value, ',');
  }

  /**
   * A null is treated as empty, and entries are not deduplicated, so "a" and "a" give "a,a".
   */
  public static String mergeCommaLists(String a, String b) {
    String a1 = emptyIfNull(a);
    String b1 = emptyIfNull(b);
    String result;
    if (a1.isEmpty()) {
      result = b1;
    } else if (b1.isEmpty()) {
      result = a1;
    } else {
      result = a1 + "," + b1;
    }
    return result;
  }

  public static boolean isIntAtLeast(String s, int minValue) {
    Integer n = parseIntOrNull(s);
    return n != null && n >= minValue;
  }

  /**
   * Splits into pieces of lineLengthLimit characters, with the last piece holding the remainder.
   * The do-while adds one entry even for an empty string, so "" yields [""].
   */
  public static ArrayList<String> chunk(String str, int lineLengthLimit) {
    if (lineLengthLimit <= 0) {
      throw new IllegalArgumentException("invalid lineLengthLimit: " + lineLengthLimit);
    }
    int len = str.length();
    int pos = 0;
    ArrayList<String> lines = new ArrayList<>(len / lineLengthLimit + 1);
    do {
      int chunkSize = Math.min(len - pos, lineLengthLimit);
      lines.add(str.substring(pos, pos + chunkSize));
      pos += chunkSize;
    } while (pos < len);
    return lines;
  }

  /**
   * Skips a leading "1." and reads the next integer, so "1.8.0_292" gives 8 and "17.0.2" gives 17.
   * Text with no leading digits gives 0, and Math.max turns a negative result into 0.
   */
  public static int parseMajorVersion(String version) {
    int localMajorVersion;
    if (version.startsWith("1.")) {
      localMajorVersion = parseLeadingIntOrDefault(version.substring(2), 0);
    } else {
      localMajorVersion = parseLeadingIntOrDefault(version, 0);
    }
    return Math.max(localMajorVersion, 0);
  }
}
