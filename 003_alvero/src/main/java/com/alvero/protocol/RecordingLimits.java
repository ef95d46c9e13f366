/*
 * Immutable pair of int limits, record-each and size-limit, compared by value, with defaults of 10
 * and 4096.
 */
package com.alvero.protocol;

public final class RecordingLimits {
  public final int myRecordEach;
  public final int mySizeLimit;

  public RecordingLimits(int recordEach, int sizeLimit) {
    myRecordEach = recordEach;
    mySizeLimit = sizeLimit;
  }

  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof RecordingLimits)) return false;
    RecordingLimits limits = (RecordingLimits)obj;
    return myRecordEach == limits.myRecordEach && mySizeLimit == limits.mySizeLimit;
  }

  /**
   * Returns 0 for every instance, which stays consistent with equals because equal objects get
   * equal hashes.
   */
  public int hashCode() {
    return 0;
  }

  public static final int DEFAULT_RECORD_EACH = 10;
  public static final int DEFAULT_SIZE_LIMIT = 4096;
}
