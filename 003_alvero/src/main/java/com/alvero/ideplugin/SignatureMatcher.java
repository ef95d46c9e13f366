/*
 * Decides whether a method's declared parameter types, given as objects of type T, match the type
 * names carried by a request. Subclasses only convert each T to a string through toTypeName.
 * matchesSignature normalizes those strings by dropping generic arguments and turning varargs into
 * arrays, then compares them position by position.
 */
package com.alvero.ideplugin;


import com.alvero.util.Strings;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for method signature matchers
 */
public abstract class SignatureMatcher<T> {
    /**
     * Fails on a null actual array, a length mismatch or any toTypeName error, and all names are
     * converted before any comparison. A position matches in three cases: the names are equal; the
     * expected name with $ read as . equals the actual one (a.Outer$Inner against a.Outer.Inner);
     * or the actual base type is in typeParamNames and the expected base is java.lang.Object at
     * the same array depth, as with T[] against java.lang.Object[].
     */
    public boolean matchesSignature(@NotNull final String[] expectedTypes,
                                    @Nullable final T[] actualTypes,
                                    final @Nullable HashSet<String> typeParamNames) {
        if (actualTypes == null) {
            return false;
        }

        if (expectedTypes.length != actualTypes.length) {
            return false;
        }

        final List<String> actualTypeNames = new ArrayList<>();
        for (final T t: actualTypes) {
            try {
                actualTypeNames.add(toTypeName(t));
            } catch (final Throwable e) {
                IdeLogger.logException(e);
                return false;
            }
        }
        for (int i = 0; i < expectedTypes.length; i++) {
            final String expected = expectedTypes[i];
            final String actual = normalizeTypeName(actualTypeNames.get(i));

            if (!actual.equals(expected) && !actual.equals(expected.replace('$', '.'))) {
                if (typeParamNames != null) {
                    TypeName actualTypename = new TypeName(actual);
                    TypeName expectedTypename = new TypeName(expected);
                    // special case: matching against generic type parameter
                    if (actualTypename.arrayDepth == expectedTypename.arrayDepth &&
                        typeParamNames.contains(actualTypename.baseName) &&
                        "java.lang.Object".equals(expectedTypename.baseName)) {
                        continue;
                    }
                }
                return false;
            }
        }
        return true;
    }

    @NotNull
    protected abstract String toTypeName(@NotNull T type);

    /**
     * For example, java.util.List<String>... becomes java.util.List[]. Stripping runs first so
     * that the varargs suffix after > is still seen.
     */
    static String normalizeTypeName(@NotNull String typeName) {
        typeName = stripGenerics(typeName);
        if (typeName.endsWith("...")) {
            return typeName.substring(0, typeName.length() - 3) + "[]";
        }
        return typeName;
    }

    /**
     * Cuts from the first < to the last >, so Map<K,List<V>>[] becomes Map[]. A > that comes
     * before the first < leaves the name unchanged.
     */
    private static String stripGenerics(@NotNull String typeName) {
        //+ Strip generic parameters
        final int idx1 = typeName.indexOf('<');
        if (idx1 == -1) {
            return typeName;
        }

        final int idx2 = typeName.lastIndexOf('>');
        if (idx2 < idx1) {
            return typeName;
        }
        typeName = typeName.substring(0, idx1) + typeName.substring(idx2 + 1);
        //= end: strip generic parameters

        return typeName;
    }

    /**
     * Splits a name into its trailing [] pairs and the rest, so int[][] gives an arrayDepth of 2
     * and a baseName of int.
     */
    private static class TypeName {
        private TypeName(String name) {
            this.baseName = name;
            this.arrayDepth = 0;
            while (baseName.endsWith("[]")) {
                arrayDepth++;
                baseName = Strings.removeSuffix(baseName, "[]");
            }
        }

        private int arrayDepth;
        private String baseName;
    }
}
