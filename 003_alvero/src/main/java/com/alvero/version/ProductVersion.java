/*
 * Represents a product version made of exactly three dot-separated integers. The constructor
 * parses the string. When parsing fails, the object is marked invalid and its numeric parts come
 * from a fixed fallback version, while the original text is kept. CURRENT holds this build's
 * version, and compareTo accepts only valid versions.
 */
package com.alvero.version;


import com.alvero.util.Assertions;
import com.alvero.util.Utils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Version number of the product.
 * Immutable.
 */
public class ProductVersion {
    @NotNull public static final ProductVersion CURRENT = new ProductVersion("2020.7.376");

    @NotNull
    public static String getCurrentVersionString()
    {
        // An invalid CURRENT is reported as a fixed placeholder instead of its raw text.
        return CURRENT.isValid() ? CURRENT.asString()
          : "running_from_sources";
    }

    /**
     * May be invalid (see {@link #isValid()}
     */
    public ProductVersion(@NotNull final String s) {
        versionString = s;
        // null here means the string did not have three integer parts.
        final int[] tmp = parseVersion(s);
        if (tmp != null) {
            valid = true;
            parts = tmp;
        } else {
            valid = false;
            int[] fallback = parseVersion("2020.7.1");
            if (fallback == null) {
                Assertions.fail();
            }
            parts = fallback;
        }
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Compares part by part and returns Utils.compareInt for the first pair that differs, so 7.5.2
     * against 7.10.0 is decided by 5 against 10. Equal parts in every position give 0.
     */
    public int compareTo(@NotNull final ProductVersion o) {
        if (!isValid()) {
            Assertions.fail();
        }
        if (!o.isValid()) {
            Assertions.fail();
        }
        for (int i = 0; i < parts.length; i++) {
            final int my = parts[i];
            final int their = o.parts[i];
            if (my != their) {
                return Utils.compareInt(my, their);
            }
        }
        return 0;
    }

    @NotNull
    private String asString() {
        //noinspection ConstantConditions
        return versionString;
    }

    // Example format: 6.0.5
    @Nullable
    private static int[] parseVersion(@NotNull final String s) {
        // For example, "6.0" fails the part count and "6.0.x" fails integer parsing; both return
        // null.
        String[] a = s.split("\\.");
        if (a.length != PARTS_COUNT) {
            return null;
        }

        int[] result = new int[PARTS_COUNT];
        for (int i = 0; i < a.length; i++) {
            String x = a[i];
            try {
                result[i] = Integer.parseInt(x);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return result;
    }

    /**
     * @return e.g. "7.5"
     */
    @NotNull
    public String getMajorMinor() {
        // For an invalid version this reports the fallback's numbers, not the original text.
        return parts[0] + "." + parts[1];
    }

    private static final int PARTS_COUNT = 3;

    @NotNull private final String versionString;
    @NotNull private final int[] parts;  // e.g.  {6, 0, 5}
    private final boolean valid;
}
