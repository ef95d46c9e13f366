/*
 * Holds two values of independent types in final fields; either value may be null. The get methods
 * return a value as stored, while the require methods call Assertions.fail on null and otherwise
 * return the value.
 */
package com.alvero.util;

public final class Pair<Value1Type, Value2Type> {
  private final Value1Type first;
  private final Value2Type second;

  public Pair(Value1Type first, Value2Type second) {
    this.first = first;
    this.second = second;
  }

  public final Value1Type getFirst() {
    return first;
  }

  public final Value1Type requireFirst() {
    if (first == null) Assertions.fail();
    if (first != null) return first;
    throw new IllegalStateException("Method must not return null");
  }

  public final Value2Type getSecond() {
    return second;
  }

  public final Value2Type requireSecond() {
    if (second == null) Assertions.fail();
    if (second != null) return second;
    throw new IllegalStateException("Method must not return null");
  }
}
