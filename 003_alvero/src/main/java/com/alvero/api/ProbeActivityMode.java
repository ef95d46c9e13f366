/*
 * Three activity modes, each holding the int code kept in myValue and listed in ALL.
 */
package com.alvero.api;

public enum ProbeActivityMode {
  OFF(0),
  ON(1),
  AUTO(2);

  public static final int[] ALL = new int[] { OFF.myValue, ON.myValue, AUTO.myValue };
  
  public final int myValue;

  ProbeActivityMode(int value) {
    myValue = value;
  }
}
