/*
 * A mutable holder for a single reference that may be null. getValue returns null freely, while
 * requireValue calls Assertions.fail when the holder is empty and otherwise returns the value.
 */
package com.alvero.util;

public class ObjectRef<T> {

  private T value;

  public ObjectRef() {
    this.value = null;
  }

  public ObjectRef(T value) {
    this.value = value;
  }

  public void setValue(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  public T requireValue() {
    if (value == null) Assertions.fail();
    if (value != null) return value;
    throw new IllegalStateException("Method must not return null");
  }

  public boolean isNull() {
    return value == null;
  }

  public boolean isSet() {
    return value != null;
  }

  @Override
  public String toString() {
    return "ObjRef{" + value + '}';
  }
}
