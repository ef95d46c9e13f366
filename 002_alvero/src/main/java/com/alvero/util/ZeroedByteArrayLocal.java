/*
 * Gives each thread its own 9-byte buffer, created on first use and reused afterwards; every get
 * zeroes it, so a caller must finish with the buffer before the next get on that thread.
 */
package com.alvero.util;

import java.util.Arrays;

final class ZeroedByteArrayLocal extends ThreadLocal<byte[]> {

  public ZeroedByteArrayLocal() {}

  protected byte[] createBuffer() {
    return new byte[9];
  }

  public byte[] getZeroed() {
    byte[] buffer = super.get();
    Arrays.fill(buffer, (byte) 0);
    return buffer;
  }

  @Override
  public byte[] get() {
    return getZeroed();
  }

  @Override
  protected byte[] initialValue() {
    byte[] buffer = createBuffer();
    if (buffer == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return buffer;
  }
}
