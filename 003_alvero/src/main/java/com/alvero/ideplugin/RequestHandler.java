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
    boolean openClass(@NotNull String classqname, @Nullable String member);

    /**
     * lineNumber is 0 when the request did not carry the source location.
     */
    boolean openMethod(@NotNull String classqname,
                       @NotNull String methodName,
                       @NotNull String[] parameterTypes,
                       @Nullable String sourceFileName,
                       int lineNumber);

    /**
     * lineNumber is never negative here; the server rejects such requests first.
     */
    boolean openLine(@NotNull String classqname, int lineNumber);

    @Nullable
    String processCommand(@NotNull String command);
}
