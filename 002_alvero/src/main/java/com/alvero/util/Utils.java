/*
 * General helpers in one static class: comparison and hashing shortcuts, rounding and clamping,
 * key=value parsing, text rendering of stack traces, command-line path quoting, reflective reads
 * that turn every failure into null, and small string checks. The stack trace methods cooperate:
 * stackTraceToString and currentThreadDump build on appendStackTrace, and appendCause walks the
 * cause chain recursively, collapsing frames shared with the enclosing trace into a "... N more"
 * line.
 */
package com.alvero.util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Utils {

  public static void doNothing() {}

  public static void unreachable() {
    throw new IllegalStateException("unreachable code reached");
  }

  public static int compareLong(long x, long y) {
    return Long.compare(x, y);
  }

  public static int compareInt(int x, int y) {
    return Integer.compare(x, y);
  }

  public static int compareDouble(double x, double y) {
    return Double.compare(x, y);
  }

  /**
   * Nulls sort before any string and two nulls are equal; non-null strings compare ignoring case.
   */
  public static int compareStrings(String s1, String s2) {
    if (s1 == null) {
      return s2 == null ? 0 : -1;
    }
    if (s2 == null) {
      return 1;
    }
    return s1.compareToIgnoreCase(s2);
  }

  /**
   * Adds 0.5 and truncates, so 2.5 gives 3 and 2.4 gives 2.
   */
  public static int roundToInt(double value) {
    return (int) (value + 0.5);
  }

  public static long roundToLong(double value) {
    return (long) (value + 0.5);
  }

  public static int hashCombine(int a, int b) {
    return 31 * a + b;
  }

  public static int hashPair(Object a, Object b) {
    if (a == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (b == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    return hashCombine(a.hashCode(), b.hashCode());
  }

  /**
   * Base-31 polynomial with silent int overflow: hashTriple(1, 2, 3) = 31 * 33 + 3 = 1026.
   */
  public static int hashTriple(int a, int b, int c) {
    return 31 * (31 * a + b) + c;
  }

  public static int hashQuad(int a, int b, int c, int d) {
    return 31 * (31 * (31 * a + b) + c) + d;
  }

  /**
   * An interrupt ends the sleep early and is swallowed; sleep clears the interrupted status when
   * it throws, so the caller just sees a normal return.
   */
  public static void sleepMillis(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ignored) {
    }
  }

  public static void collectGarbageThrice() {
    collectGarbage(3);
  }

  public static void collectGarbage(int iterations) {
    for (int i = 0; i < iterations; i++) {
      System.gc();
    }
  }

  /**
   * Splits at the first '=', so a=b=c stores key a with value b=c; a later record with the same
   * key overwrites the earlier one, and =x stores an empty key.
   */
  public static void parseAssignment(HashMap<String, String> result, String assignmentStr) {
    if (result == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (assignmentStr == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    int index = assignmentStr.indexOf('=');
    if (index == -1) return; // skip malformed records
    String key = assignmentStr.substring(0, index);
    String value = assignmentStr.substring(index + 1);
    result.put(key, value);
  }

  /**
   * The minimum is at most original, which is an int, so the cast keeps the value.
   */
  public static int clampToInt(int original, long limit) {
    long res = Math.min(original, limit);
    return (int) res;
  }

  /**
   * Example: clampToInt(10000000000L, 100) returns 100.
   */
  public static int clampToInt(long original, int limit) {
    long res = Math.min(original, limit);
    return (int) res;
  }

  public static String stackTraceToString(Throwable throwable) {

    if (throwable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    StringBuilder sb = new StringBuilder();
    appendThrowable(sb, throwable);
    String s = sb.toString();
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  public static String messageWithCause(String message, Throwable cause) {

    if (message == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (cause == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    String result = message + ": " + stackTraceToString(cause);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Writes the throwable's toString line, its frames, then its cause chain; each cause is compared
   * against the stack of the throwable it caused.
   */
  private static void appendThrowable(StringBuilder sb, Throwable throwable) {

    if (sb == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (throwable == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    sb.append(throwable.toString());
    sb.append('\n');
    StackTraceElement[] stack = throwable.getStackTrace();
    appendStackTrace(sb, stack, 0);
    Throwable cause = throwable.getCause();
    if (cause != null) {
      appendCause(sb, cause, stack);
    }
  }

  public static String currentThreadDump(int skipLines) {
    // The first frame of this fresh exception is currentThreadDump itself, which the +1 below
    // skips; skipLines lets callers drop their own frames as well.
    StackTraceElement stack[] = new Exception().getStackTrace();
    StringBuilder sb = new StringBuilder();

    // line with thread id and name
    Thread thread = Thread.currentThread();
    sb.append("Thread \"");
    sb.append(thread.getName());
    sb.append("\" #");
    sb.append(thread.getId());
    if (thread.isDaemon()) {
      sb.append(" daemon");
    }
    sb.append("\n");

    appendStackTrace(sb, stack, skipLines + 1);
    String s = sb.toString();
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  public static void appendStackTrace(StringBuilder sb, StackTraceElement[] stack, int skipLines) {

    if (sb == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (stack == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // A skipLines at or beyond the stack length appends nothing.
    for (int i = skipLines; i < stack.length; i++) {
      sb.append("\tat ");
      sb.append(stack[i].toString());
      sb.append('\n');
    }
  }

  private static void appendCause(StringBuilder sb, Throwable cause, StackTraceElement[] causedStack) {

    if (sb == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (cause == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (causedStack == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    StackTraceElement[] causeStack = cause.getStackTrace();

    // Walks both stacks from their outermost frames while they match. Example: a 5-frame cause
    // whose last 3 frames equal the last 3 of the enclosing stack ends with m = 1, prints frames 0
    // and 1, then "... 3 more".
    int m = causeStack.length - 1, n = causedStack.length - 1;
    while (m >= 0 && n >= 0 && causeStack[m].equals(causedStack[n])) {
      m--;
      n--;
    }
    int framesInCommon = causeStack.length - 1 - m;
    sb.append("Caused by: ");
    sb.append(cause.toString());
    sb.append('\n');
    for (int i = 0; i <= m; i++) {
      sb.append("\tat ");
      sb.append(causeStack[i].toString());
      sb.append('\n');
    }
    if (framesInCommon != 0) {
      sb.append("\t... ");
      sb.append(framesInCommon);
      sb.append(" more");
      sb.append('\n');
    }
    Throwable deeperCause = cause.getCause();
    // The cause's own full stack becomes the comparison base for the next level.
    if (deeperCause != null) appendCause(sb, deeperCause, causeStack);
  }

  /**
   * Joins with single spaces; a path containing a space or tab is wrapped in double quotes, so my
   * dir\ becomes "my dir\\".
   */
  public static String quoteAndJoin(String[] paths) {
    if (paths == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    StringBuilder options = new StringBuilder(80);
    for (int i = 0; i < paths.length; i++) {
      if (i > 0) options.append(' ');
      final String path = paths[i];
      if (path.indexOf(' ') >= 0 || path.indexOf('\t') >= 0) {
        if (path.charAt(0) != '"') {
          options.append('"').append(path);
          // if the last character is a backslash, we must add another
          if (path.endsWith("\\")) options.append("\\");
          options.append('"');
        } else {
          // A path that starts with a quote is taken as quoted already and kept as it is.
          options.append(path);
        }
      } else {
        options.append(path);
      }
    }
    final String result = options.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * getMethod finds public methods only, inherited ones included; a null target, a missing method,
   * or an exception thrown by the method all give null. The cast is unchecked, so a wrong type
   * surfaces as ClassCastException where the caller assigns the result.
   */
  public static <T> T invokeNoArgMethod(Object target, String methodName) {

    if (methodName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (target == null) {
      return null;
    }

    Class<?> cls = target.getClass();
    try {
      Method method = cls.getMethod(methodName);
      method.setAccessible(true);
      return (T) method.invoke(target);
    } catch (Throwable ugly) {
      return null;
    }
  }

  /**
   * getDeclaredField sees only fields declared on the target's runtime class, not inherited ones;
   * any failure gives null, and the cast is unchecked as in invokeNoArgMethod.
   */
  public static <T> T readField(Object target, String fieldName) {

    if (fieldName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    if (target == null) {
      return null;
    }

    try {
      Class<?> cls = target.getClass();
      Field field = cls.getDeclaredField(fieldName);
      field.setAccessible(true);
      return (T) field.get(target);
    } catch (Throwable ugly) {
      return null;
    }
  }

  public static String invokeStringMethod(Object target, String methodName) {

    if (methodName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // A non-String or failed result gives "".
    final Object result = invokeNoArgMethod(target, methodName);
    return result instanceof String ? (String) result : "";
  }

  /**
   * Any non-File argument, null included, gives an empty string.
   */
  public static String pathOf(Object file) {
    return file instanceof File ? ((File) file).getAbsolutePath() : "";
  }

  /**
   * Prints just the IP when getHostName, which may do a reverse lookup, gives back the same text,
   * otherwise host(ip).
   */
  public static String describeAddress(InetAddress address) {
    if (address == null) {
      return "null";
    }
    final String ip = address.getHostAddress();
    final String host = address.getHostName();
    String s = ip.equals(host) ? ip : host + "(" + ip + ")";
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  public static String removeFirstUnderscore(String value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int i = findUnderscore(value);
    if (i == -1) {
      return value;
    }
    final String left = value.substring(0, i);
    final String right = value.substring(i + 1);
    return left + right;
  }

  /**
   * An underscore in the last position counts as absent, so removeFirstUnderscore turns a_b_c into
   * ab_c but leaves abc_ unchanged.
   */
  public static int findUnderscore(String value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int i = value.indexOf('_');
    return i == -1 || i == value.length() - 1 ? -1 : i;
  }

  /**
   * Plain case-sensitive substring checks against four markers.
   */
  public static boolean is64Bit(String value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return value.contains("64-Bit")
        || value.contains("amd64-64")
        || value.contains("ppc64-64")
        || value.contains("x86_64");
  }

  /**
   * Copies into a new ArrayList, keeping order.
   */
  public static <T> List<T> nonNullElements(List<T> list) {
    if (list == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    ArrayList<T> res = new ArrayList<T>();
    for (T element : list) {
      if (element != null) {
        res.add(element);
      }
    }
    if (res == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return res;
  }

  /**
   * Truncates 10 * value, then keeps the last digit: 3.14 gives 31 and then 1.
   */
  public static int firstDecimalDigit(double value) {
    return ((int) (10 * value)) % 10;
  }
}
