package com.alvero.ideplugin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the IDE state
 */
public interface RequestHandler {
    /**
     * Specified member can be {@code null}: in this case it means that you're only interested if such a class exists.
     */
    boolean hasClassOrMethod(@NotNull String classqname, @Nullable String member);

    /**
     * modifiers is 0 when the request did not carry them.
     */
    boolean hasMethod(@NotNull String classqname,
                      @NotNull String methodName,
                      @NotNull String[] parameterTypes,
                      @Nullable String returnType,
                      int modifiers);

    /**
     * lineNumber is never negative here; the server rejects such requests first.
     */
    boolean canSetBreakpoint(@NotNull String classqname, int lineNumber);

    @Nullable
    String findClassLocation(@NotNull String classname);
}
