/*
 * Decides whether a count stays within a limit that only applies when sampling is unsupported.
 */
package com.alvero.files;

import com.alvero.Config;

public class ProfilingLimits {
  public static final boolean profilingEnabled = Config.SUPPORTS_CPU || Config.SUPPORTS_MEMORY || Config.SUPPORTS_SAMPLING;

  public static boolean isSmallCount(int counter) {
    return isWithinLimit(counter, Config.SUPPORTS_SAMPLING);
  }

  /**
   * A limited flag of true lets every count pass. Otherwise only counts below 10 pass, so 9 passes
   * and 10 fails.
   */
  public static boolean isWithinLimit(int counter, boolean profilingLimited) {
    if (profilingLimited) {
      return true;
    }
    return counter < 10;
  }
}
