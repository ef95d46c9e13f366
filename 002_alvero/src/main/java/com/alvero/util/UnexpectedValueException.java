/*
 * Unchecked exception whose message renders the offending value or values through describe, or
 * prints a long value directly.
 */
package com.alvero.util;

public class UnexpectedValueException extends RuntimeException {

  public UnexpectedValueException(Object value) {
    super("unexpected value: " + describe(value));
  }

  public UnexpectedValueException(Object value1, Object value2) {
    super("unexpected values:\nvalue1: " + describe(value1) + "\nvalue2: " + describe(value2));
  }

  public UnexpectedValueException(long value) {
    super("unexpected value: " + value);
  }

  /**
   * null prints as null, a Class as its toString, a String in double quotes, anything else as
   * class name plus toString, e.g. class=java.lang.Integer toString=5. If toString throws, the
   * throwable is dropped and only the class name part remains.
   */
  private static String describe(Object value) {
    if (value == null) {
      return "null";
    } else if (value instanceof Class) {
      return value.toString();
    } else if (value instanceof String) {
      return "\"" + value + "\"";
    } else {
      StringBuilder builder = new StringBuilder();
      builder.append("class=");
      builder.append(value.getClass().getName());
      try {
        String toString = value.toString();
        builder.append(" toString=");
        builder.append(toString);
      } catch (Throwable ignored) {
      }
      return builder.toString();
    }
  }
}
