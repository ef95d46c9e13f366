/*
 * Helpers that map JVM class names back to source names. stripInnerIndices peels numeric "$N"
 * suffixes and can record the numbers; stripAnonymousSuffix and getIndices build on it.
 * getCandidateClassNames lists the class names that a non-Java source file may map to, and the
 * remaining methods are small name tests.
 */
package com.alvero.ide2;

import com.alvero.util.ArrayUtils;
import com.alvero.util.Strings;

import java.util.ArrayList;
import java.util.Collections;

public final class InnerClassNames {
  // strips trailing numeric "$N" parts, collecting the numbers in their original order
  private static String stripInnerIndices(String className, ArrayList<Integer> indices) {
    // Example: "a.Outer$1$2" collects 2 then 1, returns "a.Outer", and the reverse yields [1, 2].
    // For "a.Outer$Inner$1" the parse of "Inner" throws, which ends the loop with "a.Outer$Inner"
    // and [1].
    String result = className;
    try {
      while (true) {
        final int dollarIndex = result.lastIndexOf('$');
        // A '$' at index 0, at the end of the name, or no '$' at all stops stripping, so "Foo$" is
        // returned unchanged.
        if (dollarIndex == 0 || dollarIndex == result.length() - 1 || dollarIndex == -1) {
          break;
        }
        final Integer innerIndex = Integer.valueOf(result.substring(dollarIndex + 1));
        if (indices != null) {
          indices.add(innerIndex);
        }
        result = result.substring(0, dollarIndex);
      }
    } catch (NumberFormatException ignored) {
    }
    if (indices != null) {
      Collections.reverse(indices);
    }
    return result;
  }

  public static String stripAnonymousSuffix(String className) {
    return stripInnerIndices(className, null);
  }

  public static String getOuterClassName(String className) {
    // Cuts at the first '$', so "a.B$C$1" gives "a.B".
    final int index = className.indexOf('$');
    return index != -1 ? className.substring(0, index) : className;
  }

  public static int[] getIndices(String className) {
    final ArrayList<Integer> indices = new ArrayList<Integer>();
    stripInnerIndices(className, indices);
    final int[] intIndices = new int[indices.size()];
    for (int i = 0; i < intIndices.length; i++) {
      intIndices[i] = indices.get(i).intValue();
    }
    return intIndices;
  }

  public static boolean isLambda(String className) {
    if (className == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Case-insensitive substring test, so the marker may sit anywhere in the name.
    return className.toLowerCase().contains("lambda$");
  }

  public static boolean isJavaFile(String fileName) {
    if (fileName == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return fileName.toLowerCase().endsWith(".java");
  }

  public static boolean isSpecialName(String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return name.startsWith("<") && name.endsWith(">");
  }

  /**
   * @param className - fully-qualified agent class name
   * @param fileName  - source file name (optional)
   * @return possible fully-qualified source class names
   */
  public static String[] getCandidateClassNames(String className, String fileName) {
    if (className == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // A null file name or a ".java" file name yields only the given class name.
    if (fileName == null || isJavaFile(fileName)) {
      return new String[]{className};
    }
    final ArrayList<String> classNames = new ArrayList<String>();
    if (className.endsWith("$class")) {
      classNames.add(Strings.removeSuffix(className, "$class"));
    }
    classNames.add(className);
    // Non-Java source.
    // example: className == "com.ABC.Account$class", fileName == "Account.scala"
    // possible java names: com.ABC.Account, com.ABC.Account$class
    final int extensionIndex = fileName.lastIndexOf('.');
    // With no dot, or only a dot at index 0, the whole file name is used as the stem.
    String relativeClassName = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;
    final int packageIndex = className.lastIndexOf('.');
    // Prefixes the class's package; a class in the default package keeps the bare stem. Example:
    // "com.x.Util$" with "Helpers.kt" gives "com.x.Helpers", so the result is ["com.x.Util$",
    // "com.x.Helpers"].
    if (packageIndex > 0) {
      relativeClassName = className.substring(0, packageIndex + 1) + relativeClassName;
    }
    if (!relativeClassName.equals(className)) {
      classNames.add(relativeClassName);
    }
    return ArrayUtils.toStringArray(classNames);
  }
}
