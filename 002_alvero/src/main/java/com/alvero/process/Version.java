/*
 * Holds a three-part dotted numeric version and compares versions part by part. A string without
 * exactly three integer parts parses to null and makes the version invalid. An invalid version
 * still takes its numbers from a fixed fallback string, so numbers is never null. CURRENT is the
 * running version; when it is invalid, describe reports running_from_sources and isFromSources
 * returns true.
 */
package com.alvero.process;

import com.alvero.util.Assertions;
import com.alvero.util.Utils;

public class Version {
  public static final Version CURRENT = new Version("2019.8.142");
  private static final int PART_COUNT = 3;

  public static boolean isFromSources() {
    return !CURRENT.isValid();
  }

  public static String describe() {
    return CURRENT.isValid() ? CURRENT.getVersionString() : "running_from_sources";
  }

  private final String versionString;
  private final int[] numbers;
  private final boolean valid;

  public Version(String versionString) {
    if (versionString == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    this.versionString = versionString;
    int[] nums = parseVersion(versionString);
    // For example, "1.2.3" parses to {1, 2, 3} and is valid, while "1.2" or "1.x.3" is invalid.
    valid = (nums != null);
    if (valid)
      numbers = nums;
    else {
      nums = parseVersion("2019.8.1");
      if (nums == null)
        Assertions.fail();

      numbers = nums;
    }
  }

  public boolean isValid() {
    return valid;
  }

  public int compareVersions(Version that) {
    if (that == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // Both versions must be valid, and then the first differing part decides: 2.10.0 against 2.9.5
    // differs at index 1, where 10 > 9, so the result is positive. Equal parts throughout give 0.
    if (!isValid())
      Assertions.fail();

    if (!that.isValid())
      Assertions.fail();

    for (int i = 0; i < numbers.length; i++) {
      int x = numbers[i];
      int y = that.numbers[i];
      if (x != y)
        return Utils.compareInt(x, y);
    }

    return 0;
  }

  private String getVersionString() {
    var result = versionString;
    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }

  private static int[] parseVersion(String s) {
    if (s == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // split takes a regex, so the dot is escaped; "1..2" yields an empty middle part, which fails
    // parseInt, while a part such as "-1" parses.
    var parts = s.split("\\.");
    if (parts.length != PART_COUNT)
      return null;

    var nums = new int[PART_COUNT];
    for (int i = 0; i < parts.length; i++) {
      var part = parts[i];
      try {
        nums[i] = Integer.parseInt(part);
      } catch (NumberFormatException ignored) {
        return null;
      }
    }

    return nums;
  }

  public String getMajorMinor() {
    int major = numbers[0];
    int minor = numbers[1];
    // Joins the first two parts, so 4.7.2 gives "4.7"; an invalid version gives the fallback's
    // parts.
    String result = major + "." + minor;
    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }
}
