/*
 * Receives each line with its number; returning false asks the reader to stop.
 */
package com.alvero.util;

public interface LineCallback {
    boolean handleLine(String line, int lineNumber);
}
