/*
 * Mutable int holder that starts at zero unless given a start value. add, increment and setMyValue
 * change it in place, and toString prints the bare number.
 */
package com.alvero.files;

public class Counter {
  private int myValue;

  public Counter(int myValue) {
    this.myValue = myValue;
  }

  public Counter() {
    this(0);
  }

  public void setMyValue(int myValue) {
    this.myValue = myValue;
  }

  public void add(int i) {
    myValue += i;
  }

  public void increment() {
    myValue++;
  }

  public int getMyValue() {
    return myValue;
  }

  @Override
  public String toString() {
    return Integer.toString(myValue);
  }
}
