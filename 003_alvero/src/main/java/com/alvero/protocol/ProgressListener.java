package com.alvero.protocol;

public interface ProgressListener {

  /**
   * Indicates some work is done
   */
  void update(int numBytesDelta);
}
