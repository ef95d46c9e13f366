/*
 * Holds one long that can be read, replaced or incremented in place through a shared reference;
 * add wraps silently on overflow, like ordinary long arithmetic.
 */
package com.alvero.files;

public class MutableLong {
    private long value;

    public MutableLong(long value) {
        this.value = value;
    }

    public MutableLong() {
        this.value = 0;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void add(long value) {
        this.value += value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
