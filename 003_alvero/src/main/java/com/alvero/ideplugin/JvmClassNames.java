package com.alvero.ideplugin;


import com.alvero.util.ArrayUtils;
import com.alvero.util.Strings;
import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** See docs of {@link #candidateClassNames(String, String)}. */
public final class JvmClassNames {
    /**
     * @return class name without trailing numeric '$' suffixes, e.g. Outer$Inner$1$2 => Outer$Inner;
     * the removed suffixes are added to the list (if given), outermost first
     */
    private static String trimNumericSuffixes(final String className, @Nullable final ArrayList<Integer> list) {
        // Numbers are peeled from the end, so the list fills innermost first and is reversed
        // below; Outer$Inner$1$2 gives [1, 2].
        String trimmedName = className;

        try {
            while (true) {
                final int dollar = trimmedName.lastIndexOf('$');
                // Stops at a leading '$', a trailing '$', or no '$', so "$1" and "A$" are returned
                // unchanged.
                if (dollar == 0) break;
                if (dollar == trimmedName.length() - 1) break;
                if (dollar == -1) break;

                // A non-numeric segment such as "Inner" throws and ends the loop, so only trailing
                // numeric parts are removed. A number too large for int also ends it, leaving that
                // part in the name.
                final Integer suffix = Integer.valueOf(trimmedName.substring(dollar + 1));
                if (list != null) {
                    list.add(suffix);
                }
                trimmedName = trimmedName.substring(0, dollar);
            }
        }
        catch (NumberFormatException ignore) {
        }

        if (list != null) {
            Collections.reverse(list);
        }

        return trimmedName;
    }

    public static String withoutNumericSuffixes(final String className) {
        return trimNumericSuffixes(className, null);
    }

    public static String outerClassName(final String className) {
        // Cuts at the first '$', so Outer$Inner$1 gives Outer.
        final int dollar = className.indexOf('$');
        return dollar != -1 ? className.substring(0, dollar) : className;
    }

    /** Returns the trailing numeric suffixes of the class name, outermost first. */
    public static int[] numericSuffixes(final String className) {
        final ArrayList<Integer> list = new ArrayList<Integer>();
        trimNumericSuffixes(className, list);
        final int[] ss = new int[list.size()];
        for (int i = 0; i < ss.length; i++) {
            ss[i] = list.get(i);
        }
        return ss;
    }

    public static boolean isLambdaName(@NotNull final String className) {
        // The match ignores case and may occur anywhere in the name.
        return className.toLowerCase().contains("lambda$");
    }

    public static boolean isJavaFileName(@NotNull final String fileName) {
        return fileName.toLowerCase().endsWith(".java");
    }

    public static boolean isSyntheticName(@NotNull final String className) {
        return className.startsWith("<") && className.endsWith(">");
    }

    public static boolean isStaticInitializer(@NotNull final String methodName) {
        return "<clinit>".equals(methodName);
    }

    /** A constructor or a static initializer: their lines lie in the class body, not in a method. */
    public static boolean isInitializerName(@NotNull final String methodName) {
        return "<init>".equals(methodName) || isStaticInitializer(methodName);
    }

    /**
     * Returns possible class names for a class name and the name of its source file (or null).
     *
     * <p>
     * If the source file name is unknown (null) or is a .java file, only the given class name is returned.
     * Otherwise the candidates are the class name without a "$class" suffix (if it has one), the class name
     * itself, and the name made of the class's package and the source file name without its extension
     * (if that differs from the class name).
     */
    public static String[] candidateClassNames(@NotNull final String classNameWithSlashes, @Nullable final String fileName) {
        if (fileName == null || isJavaFileName(fileName)) {
            return new String[]{classNameWithSlashes};
        }

        final ArrayList<String> result = new ArrayList<String>();

        // A name ending in "$class" is tried first with that suffix removed, ahead of the name
        // itself.
        if (classNameWithSlashes.endsWith("$class")) {
            result.add(Strings.removeSuffix(classNameWithSlashes, "$class"));
        }

        result.add(classNameWithSlashes);

        final int dotIndex = fileName.lastIndexOf('.');
        // Only the last extension is dropped, and a leading-dot name such as ".foo" is kept whole
        // because dotIndex must be positive.
        final String fileNameWithoutExtension = dotIndex > 0 ? fileName.substring(0, dotIndex) : fileName;
        // The package is split at the last '.' or '/'; a/b.C with file D.kt gives a/b.D, a/b/C a/b/D.
        final int lastPackageSeparatorIndex = Math.max(classNameWithSlashes.lastIndexOf('.'), classNameWithSlashes.lastIndexOf('/'));
        final String className =
            lastPackageSeparatorIndex > 0 ?
            classNameWithSlashes.substring(0, lastPackageSeparatorIndex + 1) + fileNameWithoutExtension
            : fileNameWithoutExtension;
        // The file-derived name is skipped when it equals the given name, so the result has no
        // duplicate.
        if (!className.equals(classNameWithSlashes)) {
            result.add(className);
        }
        return ArrayUtils.toStringArray(result);
    }
}
