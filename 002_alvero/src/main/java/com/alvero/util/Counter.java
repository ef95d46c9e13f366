/*
 * Holds one mutable int that callers set, add to or increment in place, starting at zero by
 * default. Nothing is synchronized, and additions wrap on overflow, so Integer.MAX_VALUE plus one
 * gives Integer.MIN_VALUE.
 */
package com.alvero.util;

public class Counter {
    private int value;
    
    public Counter(int value) {
        this.value = value;
    }
    
    public Counter() {
        this(0);
    }
    
    public void setValue(int value) {
        this.value = value;
    }
    
    /**
     * Not thread safe.
     */
    public void addValue(int delta) {
        value += delta;
    }
    
    /**
     * Not thread safe.
     */
    public void increment() {
        ++value;
    }
    
    public int getValue() {
        return value;
    }
    
    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
