/*
 * Gives ParameterTypeMatcher the raw names of parser JavaType objects, so SourceNavigator can
 * compare requested parameter type names with a candidate method's declared types.
 */
package com.alvero.jdeveloper11g2Plugin;

import oracle.javatools.parser.java.v2.model.JavaType;

import com.alvero.ide2.ParameterTypeMatcher;

final class TypeNameResolver extends ParameterTypeMatcher {
    public TypeNameResolver() {
    }

    /**
     * Throws on null input or a null raw name instead of returning, so the matcher never receives
     * a null name.
     */
    protected String rawNameOf(JavaType t) {
        if (t == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final String name = t.getRawName();
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }

    @Override
    protected String toTypeName(Object type) {
        if (type == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The cast requires the matcher to pass parser JavaType values; any other object fails
        // with ClassCastException.
        final String name = rawNameOf((JavaType) type);
        if (name == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return name;
    }
}
